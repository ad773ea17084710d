/*
 * Handles an invalid or expired login: it shows a short toast, deletes the stored user info,
 * broadcasts the close-all-activities action and then opens the login screen.
 */
package com.torsarex.ehealth.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.activity.BaseActivity;
import com.torsarex.ehealth.activity.LoginActivity;

public class UserLoginInfoErrorException extends Exception {
	public void excute(Context context) {
		Toast.makeText(context, R.string.zhanghaodengluguoshi, Toast.LENGTH_SHORT).show();
		SettingsHelper.removeUserInfo(context);
		
		context.sendBroadcast(new Intent(BaseActivity.RECEIVER_CLOSE_ALL_ACTIVITY));
		
		LoginActivity.actionStart(context);
	}
}
