/*
 * Shared base for the app's screens. Each instance registers a receiver in onCreate that finishes
 * it when the RECEIVER_CLOSE_ALL_ACTIVITY broadcast arrives, and unregisters it in onDestroy, so
 * one such broadcast ends every live subclass screen. It also reports resume and pause to
 * MobclickAgent, offers toolbar and translucent status bar helpers, and builds CustomDialog
 * popups. Every dialog builder writes the single dialog field, so building a new dialog dismisses
 * one that is still showing. Click listeners that call dialog.dismiss() act on whichever dialog is
 * current when the click happens.
 */
package com.torsarex.ehealth.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.utils.ScreenUtils;
import com.torsarex.ehealth.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	/**
	 * Built from the class name plus a suffix, so the action is tied to this package.
	 */
	public static final String RECEIVER_CLOSE_ALL_ACTIVITY = BaseActivity.class
			.getName() + ".RECEIVER_CLOSE_ALL_ACTIVITY";
	/**
	 * Set to this in onCreate and null before then, so getLoadingDialog and the dialog builders
	 * must run after onCreate.
	 */
	Context mContext;

	Handler mHandler = new Handler();
	View mTitleBar;

	private LoadingDialog mLoadingDialog;
	protected CustomDialog dialog;

	/**
	 * Needs a layout with id_toolbar, title_text and title_left and must run after setContentView;
	 * otherwise findViewById returns null and setText throws.
	 */
	protected void initToolbar(String titleStr, boolean showLeft) {
		mTitleBar = findViewById(R.id.id_toolbar);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(titleStr);

		if (showLeft) {
			View mTitleLeft = findViewById(R.id.title_left);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void initToolbar(int resId, boolean leftIsBack) {
		initToolbar(getString(resId), leftIsBack);
	}

	/**
	 * On API 19 and newer the status bar turns translucent and content draws under it. Padding the
	 * given view by the status bar height keeps it below the bar. This also sets its left, right
	 * and bottom padding to 0. On older versions nothing changes.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (view != null) {
				int statusBarHeight = ScreenUtils.getStatusHeight(getBaseContext());
				view.setPadding(0, statusBarHeight, 0, 0);
			}
		}
	}

	/**
	 * Registered only for the close-all action. The equals check still guards against any other
	 * action reaching it.
	 */
	BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(RECEIVER_CLOSE_ALL_ACTIVITY)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_CLOSE_ALL_ACTIVITY);
		registerReceiver(mBaseReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Created lazily on first use and then reused for the life of the activity.
	 */
	public LoadingDialog getLoadingDialog() {
		if (mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(mContext);
		return mLoadingDialog;
	}

	/**
	 * While the activity is finishing it returns true without touching the dialog; otherwise it
	 * dismisses the dialog and returns false.
	 */
	public boolean removeLoadingDialog() {
		if (isFinishing()) {
			return true;
		} else {
			getLoadingDialog().dismiss();
			return false;
		}
	}

	protected void showMyDialog(int contentRes) {
		showMyDialog(getString(contentRes));
	}

	public void showMyDialog(String content) {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		dialog = buildMyDialog(null, content, getString(android.R.string.ok),
				listener, null, null);
		dialog.show();
	}

	public void showMyDialog(final String content, final Runnable run) {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting to the handler runs the task after this click handler returns, so the
				// dialog is dismissed first.
				mHandler.post(run);
				dialog.dismiss();
			}
		};

		dialog = buildMyDialog(null, content, getString(android.R.string.ok),
				listener, null, null);
		dialog.show();
	}

	public void showMyDialog(String content, View.OnClickListener listener) {
		dialog = buildMyDialog(null, content, getString(android.R.string.ok),
				listener, null, null);
		dialog.show();
	}

	/**
	 * A resource id of 0 means no text. For example, titleRes 0 gives a null title, so the dialog
	 * gets no title.
	 */
	protected CustomDialog buildMyDialog(int titleRes, String content,
                                         int btnRes, View.OnClickListener listener1, int btn2Res,
                                         View.OnClickListener listener2) {

		String title = titleRes == 0 ? null : getString(titleRes);
		String btn = btnRes == 0 ? null : getString(btnRes);
		String btn2 = btn2Res == 0 ? null : getString(btn2Res);
		dialog = buildMyDialog(title, content, btn, listener1, btn2, listener2);
		return dialog;
	}

	protected CustomDialog buildMyDialog(int titleRes, int contentRes,
										 int btnRes, View.OnClickListener listener1, int btn2Res,
										 View.OnClickListener listener2) {

		String title = titleRes == 0 ? null : getString(titleRes);
		String content = contentRes == 0 ? null : getString(contentRes);
		String btn = btnRes == 0 ? null : getString(btnRes);
		String btn2 = btn2Res == 0 ? null : getString(btn2Res);

		dialog = buildMyDialog(title, content, btn, listener1, btn2, listener2);
		return dialog;
	}

	protected CustomDialog buildMyDialog(String title, String content,
			String btnname, View.OnClickListener listener1, String btn2name,
			View.OnClickListener listener2) {

		// The old dialog must be dismissed before the field is replaced; otherwise it would stay
		// on screen with no reference left to close it.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		dialog = new CustomDialog(mContext);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (content != null) {
			dialog.setMessage(content);
		}

		// A button is added only when both its label and its listener are non-null.
		if (btnname != null && listener1 != null) {
			dialog.setPositiveButton(btnname, listener1);
		}

		if (btn2name != null && listener2 != null) {
			dialog.setNegativeButton(btn2name, listener2);
		}

		return dialog;
	}

	public void retryDialog(int strRes, final Runnable run) {
		retryDialog(getString(strRes), run);
	}

	/**
	 * Nothing is shown once the activity is finishing. Retry posts the task and dismisses; cancel
	 * only dismisses.
	 */
	public void retryDialog(String content, final Runnable run) {
		if (!isFinishing()) {
			buildMyDialog(0, content, R.string.chongshi,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler.post(run);
							dialog.dismiss();
						}
					}, android.R.string.cancel, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBaseReceiver);
	}
}
