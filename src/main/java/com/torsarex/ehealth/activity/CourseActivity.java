/*
 * Reuses LocalWebActivity's page: actionStart fills its URL and title extras, so only the launch
 * differs.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 基因科普课程：在网页中打开课程
 */
public class CourseActivity extends LocalWebActivity {

	public static void actionStart(Context context, String name, String url) {
		Intent i = new Intent(context, CourseActivity.class);
		i.putExtra(EXTRAS_AGREENMENT_FILE_URL, url);
		i.putExtra(EXTRAS_TITLE, name);
		context.startActivity(i);
	}
}
