/*
 * Screen with no content of its own, started through actionStart from any Context.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;

public class CarrierStateActivity extends BaseActivity {
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, CarrierStateActivity.class);
		context.startActivity(intent);
	}
}
