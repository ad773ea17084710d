package com.torsarex.ehealth.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtils {

	/**
	 * 状态栏高度 in pixels, from the system dimen status_bar_height; 0 if there is none.
	 */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the dimen does not exist, so the height falls back to 0.
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}
}
