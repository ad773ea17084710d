/*
 * Shared base for the app's support-library fragments, giving them toolbar setup, status-bar
 * padding, a lazily built loading dialog and alert dialogs. mContext is captured from the host
 * activity in onCreate, and the loading dialog and every dialog builder use it, so those helpers
 * work only after onCreate has run. The int-resource overloads resolve strings with getString and
 * pass them to the String versions, where a null title, message or button simply leaves that part
 * out. retryDialog ties these together by posting a caller's Runnable to mHandler when the user
 * picks retry.
 */
package com.torsarex.ehealth.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.activity.LoadingDialog;
import com.torsarex.ehealth.utils.ScreenUtils;
import com.torsarex.ehealth.view.DragLayout;

public class BaseFragment extends Fragment {

	/**
	 * Host activity as a Context, set in onCreate; it is null before that, which retryDialog
	 * checks for.
	 */
	Context mContext;
	View mTitleBar;
	/**
	 * Created with the fragment; retryDialog posts retry work to it so the Runnable runs after the
	 * dialog click returns rather than inside it.
	 */
	Handler mHandler = new Handler();

	/**
	 * The view must contain title_text, and also title_left when showLeft is true; mTitleBar is
	 * set even when id_toolbar is absent, in which case it is null.
	 */
	protected void initToolbar(String titleStr, View view, boolean showLeft) {
		mTitleBar = view.findViewById(R.id.id_toolbar);
		
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(titleStr);
		
		if (showLeft) {
			ImageView mTitleLeft = (ImageView) view.findViewById(R.id.title_left);
			mTitleLeft.setImageResource(R.drawable.menu_left);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The drawer is looked up in the host activity on each click, so the activity
					// layout must contain a DragLayout with id dl; when its status is neither Open
					// nor Close, for example mid-drag, the click does nothing.
					DragLayout dl = (DragLayout) getActivity().findViewById(R.id.dl);
					if (dl.getStatus() == DragLayout.Status.Open) {
						dl.close();
					} else if (dl.getStatus() == DragLayout.Status.Close) {
						dl.open();
					}
				}
			});
		}
	}
	
	protected void initToolbar(String titleStr, View view) {
		initToolbar(titleStr, view, false);
	}

	/**
	 * Resource-id variants resolve the title with getString, which needs the fragment attached to
	 * an activity.
	 */
	protected void initToolbar(int resId, View view, boolean showLeft) {
		initToolbar(getString(resId), view, showLeft);
	}
	protected void initToolbar(int resId, View view) {
		initToolbar(getString(resId), view, false);
	}

	/**
	 * On API 19 and above, pads the view's top by the status bar height so its content starts
	 * below the bar; this replaces any existing padding with zero on the other three sides, and a
	 * null view is ignored.
	 */
	@SuppressLint("InlinedApi")
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view != null) {
			int statusBarHeight = ScreenUtils.getStatusHeight(getActivity().getBaseContext());
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	private LoadingDialog mLoadingDialog;

	/**
	 * Builds the LoadingDialog on first use and reuses it, so show and dismiss from different
	 * callbacks act on the same dialog; it needs mContext, so call it only after onCreate.
	 */
	protected LoadingDialog getLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext);
		}
		return mLoadingDialog;
	}


	protected void showMyDialog(int contentRes) {
		showMyDialog(getString(contentRes));
	}
	/**
	 * Single OK button whose listener only dismisses the dialog.
	 */
	public void showMyDialog(String content) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		AlertDialog dialog = buildMyDialog(null, content, getString(android.R.string.ok), listener, null, null);
		dialog.show();
	}
	
	/**
	 * The caller's listener handles OK; if it is null, buildMyDialog adds no button at all.
	 */
	public void showMyDialog(String content, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = buildMyDialog(null, content, getString(android.R.string.ok), listener, null, null);
		dialog.show();
	}

	/**
	 * A resource id of 0 omits that part, because it maps to null and the String overload skips
	 * nulls.
	 */
	protected AlertDialog buildMyDialog(int titleRes, int contentRes, int btnRes, DialogInterface.OnClickListener listener1, int btn2Res, DialogInterface.OnClickListener listener2) {
		String title = null, content = null, btn = null;
		if (titleRes != 0) {
			title = getString(titleRes);
		}
		if (contentRes != 0) {
			content = getString(contentRes);
		}
		if (btnRes != 0) {
			btn = getString(btnRes);
		}

		String btn2name = null;
		if (btn2Res != 0) {
			btn2name = getString(btn2Res);
		}
		
		return buildMyDialog(title, content, btn, listener1, btn2name, listener2);
	}

	/**
	 * Each button is added only when both its label and listener are non-null; for example a label
	 * with a null listener gives a dialog without that button.
	 */
	protected AlertDialog buildMyDialog(String title, String content, String btnname, DialogInterface.OnClickListener listener1, String btn2name, DialogInterface.OnClickListener listener2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (title != null) {
			builder.setTitle(title);
		}
		if (content != null) {
			builder.setMessage(content);
		}
		if (btnname != null && listener1 != null) {
			builder.setPositiveButton(btnname, listener1);
		}
		if (btn2name != null && listener2 != null) {
			builder.setNegativeButton(btn2name, listener2);
		}
		return builder.create();
	}
	/**
	 * Returns silently before onCreate. The dialog has no title because title resource 0 maps to
	 * null; retry posts run to mHandler and cancel only dismisses.
	 */
	public void retryDialog(int strRes, final Runnable run) {
		if (mContext == null) {
			return;
		}
		buildMyDialog(0, strRes, R.string.chongshi, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.post(run);
			}
		}, android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
