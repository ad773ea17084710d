/*
 * Fills the about screen from the package itself: the app label comes from the application info,
 * and the version name comes from the package manager and is formatted into the about_version
 * string.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torsarex.ehealth.R;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUsActivity extends BaseActivity {

	public static void actionStart(Context context) {
		Intent i = new Intent(context, AboutUsActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initToolbar(R.string.about_title, true);

		TextView name = (TextView) findViewById(R.id.about_app_name);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));

		TextView version = (TextView) findViewById(R.id.about_version);
		// Stays empty if the package lookup fails, so the version line is still shown, just with
		// no version in it.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText(getString(R.string.about_version, versionName));
	}
}
