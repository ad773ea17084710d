package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.fragment.BaseFragment;
import com.torsarex.ehealth.fragment.GeneSciencesFragment;
import com.torsarex.ehealth.fragment.HealthMessageFragment;
import com.torsarex.ehealth.fragment.HealthWayFragment;
import com.torsarex.ehealth.fragment.LifeBookFragment;
import com.torsarex.ehealth.fragment.PersonCenterFragment;
import com.torsarex.ehealth.view.DragLayout;

/**
 * 主页面：左侧菜单 + 内容页（生命之书、健康之路、健康资讯、基因科普、个人中心）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** Request code HealthWayFragment uses to start the Jawbone login. */
	public static final int REQUEST_JAWBONE = 60250;

	/**
	 * A page index is its position in MENU_IDS and in pages, and also the suffix of its fragment
	 * tag.
	 */
	private static final int PAGE_LIFEBOOK = 0;
	private static final int PAGE_HEALTHWAY = 1;
	private static final int PAGE_HEALTHMESSAGE = 2;
	private static final int PAGE_GENESCIENCES = 3;
	private static final int PAGE_PERSONCENTER = 4;

	/** Menu entries, in page order. */
	private static final int[] MENU_IDS = { R.id.menu_lifebook,
			R.id.menu_healthway, R.id.menu_healthmessage,
			R.id.menu_genesciences, R.id.menu_personcenter };

	/**
	 * Each page is created once and reused; there is one slot per menu entry.
	 */
	private BaseFragment[] pages = new BaseFragment[MENU_IDS.length];
	/**
	 * -1 means no page is shown yet.
	 */
	private int current = -1;

	private DragLayout dl;
	private ImageView menuIcon;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The pages pad their own title bars by the status bar height, so the status bar is made
		// translucent here and the menu is padded the same way.
		setImmerseLayout(findViewById(R.id.menu_layout));

		dl = (DragLayout) findViewById(R.id.dl);
		menuIcon = (ImageView) findViewById(R.id.menu_avatar);
		TextView menuName = (TextView) findViewById(R.id.menu_name);
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		UserInfo user = SettingsHelper.getUserInfo(this);
		if (user != null) {
			String name = user.getFName();
			// Falls back to the phone number when the name is null or empty.
			menuName.setText(name != null && !name.equals("") ? name : user.getFPhoneNo());
			showIcon(user.getFPhotoPath());
		}

		// After a restart the fragment manager brings the pages back by tag; the visible one is
		// the current page.
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < pages.length; i++) {
			pages[i] = (BaseFragment) fm.findFragmentByTag(pageTag(i));
			if (pages[i] != null && !pages[i].isHidden()) {
				current = i;
			}
		}
		// Either a first start, or no restored page was visible.
		if (current == -1) {
			showPage(PAGE_LIFEBOOK);
		}

		// On restore, the extra was already handled when the activity was first created, so the
		// token is not dropped a second time.
		if (savedInstanceState == null) {
			checkJawbone(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent() afterwards returns the newest intent.
		setIntent(intent);
		checkJawbone(intent);
	}

	/**
	 * The Jawbone screens come back here with "jawbone"=true when the token was refused: the
	 * stored token is dropped and the Jawbone login starts again.
	 */
	private void checkJawbone(Intent intent) {
		if (intent.getBooleanExtra("jawbone", false)) {
			// The token is removed synchronously, before the login starts.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.remove("access_token").commit();
			// getHealthWay creates the fragment if needed, even when it has never been shown.
			getHealthWay().initJawbone(this, true);
		}
	}

	/**
	 * Results of requests started by a page carry the page's index in their upper bits and are
	 * handed to that page by the support library (super); the Jawbone login is started by
	 * HealthWayFragment on this activity, so its result is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that results for the pages still reach them.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_JAWBONE && resultCode == RESULT_OK
				&& data != null) {
			// A missing "flag" counts as false.
			getHealthWay().initJawbone(this, data.getBooleanExtra("flag", false));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_IDS[i] == v.getId()) {
				showPage(i);
				break;
			}
		}
		// The drawer closes on every menu click, including a click on the page already shown.
		dl.close();
	}

	/**
	 * Shows the given page and hides the current one; a page is added the first time it is
	 * shown and only shown or hidden after that, so it keeps its state.
	 */
	private void showPage(int index) {
		BaseFragment page = getPage(index);
		// This runs before the check against current, so picking 健康资讯 switches back to its second
		// tab even when the page is already showing.
		if (index == PAGE_HEALTHMESSAGE) {
			// The menu entry is 健康资讯: its second tab.
			((HealthMessageFragment) page).replace(1);
		}
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != -1) {
			// The page is hidden rather than removed, so it keeps its views and state.
			ft.hide(pages[current]);
		}
		if (page.isAdded()) {
			ft.show(page);
		} else {
			// The tag lets onCreate find the page again after a restart.
			ft.add(R.id.main_container, page, pageTag(index));
		}
		ft.commit();
		current = index;
	}

	private BaseFragment getPage(int index) {
		if (pages[index] == null) {
			switch (index) {
			case PAGE_LIFEBOOK:
				pages[index] = new LifeBookFragment();
				break;
			case PAGE_HEALTHWAY:
				pages[index] = new HealthWayFragment();
				break;
			case PAGE_HEALTHMESSAGE:
				pages[index] = new HealthMessageFragment();
				break;
			case PAGE_GENESCIENCES:
				pages[index] = new GeneSciencesFragment();
				break;
			case PAGE_PERSONCENTER:
				pages[index] = new PersonCenterFragment();
				break;
			}
		}
		return pages[index];
	}

	private HealthWayFragment getHealthWay() {
		return (HealthWayFragment) getPage(PAGE_HEALTHWAY);
	}

	private static String pageTag(int index) {
		// Produces tags "page0" to "page4". Changing this scheme stops restored pages from being
		// found.
		return "page" + index;
	}

	/**
	 * 更换头像：菜单中显示新头像，并保存到本地用户信息
	 */
	public void changeIcon(String photoUrl) {
		// The menu shows the new photo even when no user is stored; only the saved copy needs a
		// user.
		showIcon(photoUrl);
		UserInfo user = SettingsHelper.getUserInfo(this);
		if (user != null) {
			user.setFPhotoPath(photoUrl);
			SettingsHelper.setUserInfo(this, user);
		}
	}

	private void showIcon(String photoUrl) {
		// A null or empty URL leaves the current image in place.
		if (photoUrl != null && !photoUrl.equals("")) {
			// The default icon shows while the photo loads and also if loading fails.
			Picasso.with(this).load(photoUrl).placeholder(R.drawable.menu_icon)
					.error(R.drawable.menu_icon).into(menuIcon);
		}
	}
}
