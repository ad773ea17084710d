/*
 * Shows no screen of its own. With a stored Jawbone token it opens the health indicators.
 * Otherwise it sends MainActivity the jawbone flag, which makes it drop the token and start the
 * Jawbone login again. It finishes either way.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 健康指标入口：已有 Jawbone 授权时打开健康指标，否则回主页面重新登录 Jawbone
 */
public class CheckActivity extends BaseActivity {

	public static void actionStart(Context context) {
		Intent i = new Intent(context, CheckActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String accessToken = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("access_token", null);
		if (accessToken != null) {
			HealthIndicatorActivity.actionStart(this);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("jawbone", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
