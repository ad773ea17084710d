/*
 * Change-password screen: the submit button runs changePwd, which checks the three fields locally
 * and then posts a change request to the user action, built from the stored phone number and both
 * passwords. A successful reply shows a toast and closes the screen. A refusal shows the server's
 * message, and a network failure offers a retry that runs changePwd again.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText editTextOldPwd;
	private EditText editTextNewPwd;
	private EditText editTextRepeatPwd;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, ChangePwdActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initToolbar(R.string.changepwd_title, true);
		initView();
	}

	private void initView() {
		editTextOldPwd = (EditText) findViewById(R.id.changepwd_old);
		editTextNewPwd = (EditText) findViewById(R.id.changepwd_new);
		editTextRepeatPwd = (EditText) findViewById(R.id.changepwd_repeat);
		findViewById(R.id.changepwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_submit:
			changePwd();
			break;
		}
	}

	/**
	 * Checks in order and shows only the first problem: old password empty, new password empty,
	 * the two new passwords differ, new password format; then sends the change.
	 */
	private void changePwd() {
		final String oldPwd = editTextOldPwd.getText().toString();
		final String newPwd = editTextNewPwd.getText().toString();
		String repeatPwd = editTextRepeatPwd.getText().toString();
		// Only the exact empty string counts as empty; a password made of spaces passes here and
		// is left to the later checks.
		if (oldPwd.equals("")) {
			showMyDialog(R.string.changepwd_old_empty);
		} else if (newPwd.equals("")) {
			showMyDialog(R.string.changepwd_new_empty);
		} else if (!newPwd.equals(repeatPwd)) {
			showMyDialog(R.string.liangcimimabutong);
		} else if (!Util.validatePassword(newPwd)) {
			showMyDialog(R.string.changepwd_format);
		} else {
			// Both callbacks dismiss the loading dialog before anything else, so any reply or
			// failure hides it.
			getLoadingDialog().show();
			UserInfo user = SettingsHelper.getUserInfo(this);
			String entity = NetworkPackageUtils.generateChangePwd(mContext,
					user.getFPhoneNo(), oldPwd, newPwd);
			Global.get(mContext, Global.ACTION_User, entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							try {
								ResultData data = new ResultData(response);
								if (data.isSuccess()) {
									Util.Toast(mContext, getString(R.string.changepwd_success));
									finish();
								} else {
									showMyDialog(data.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								// A reply that ResultData rejects with this exception is only
								// printed; the dialog is already gone and the screen stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai, new Runnable() {
								@Override
								public void run() {
									// Retrying reads the three fields again, so any edits made
									// since the failure are what gets sent.
									changePwd();
								}
							});
						}
					});
		}
	}
}
