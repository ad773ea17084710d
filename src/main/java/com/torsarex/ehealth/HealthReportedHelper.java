package com.torsarex.ehealth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the answers of the health report (健康填报) form and the time they were saved, in the
 * private "health_reported" preferences file.
 */
public final class HealthReportedHelper {

	private static final String PREFERENCES = "health_reported";
	private static final String KEY_TIME = "allowed_time";
	/**
	 * The order matches the D, W, P, S parameters of setAllowedOptions and the indices returned by
	 * getAllowedOptions.
	 */
	private static final String[] KEY_OPTIONS = { "allowed_d", "allowed_w",
			"allowed_p", "allowed_s" };

	/**
	 * 上次保存的时间 in milliseconds, 0 if never saved.
	 */
	public static long getAllowedTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getLong(KEY_TIME, 0);
	}

	/**
	 * The checked child index of each of the four groups, -1 where nothing was saved.
	 */
	public static int[] getAllowedOptions(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		int[] options = new int[KEY_OPTIONS.length];
		for (int i = 0; i < KEY_OPTIONS.length; i++) {
			// -1 marks a group that has never been saved.
			options[i] = sp.getInt(KEY_OPTIONS[i], -1);
		}
		return options;
	}

	/**
	 * Saves the four answers and records the current time.
	 */
	public static void setAllowedOptions(Context context, int D, int W, int P, int S) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_OPTIONS[0], D);
		editor.putInt(KEY_OPTIONS[1], W);
		editor.putInt(KEY_OPTIONS[2], P);
		editor.putInt(KEY_OPTIONS[3], S);
		// The time goes into the same commit as the answers, so a saved time always comes with its
		// answers.
		editor.putLong(KEY_TIME, System.currentTimeMillis());
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
}
