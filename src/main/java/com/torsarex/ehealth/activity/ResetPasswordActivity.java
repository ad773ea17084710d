/*
 * Sets a new password for the phone number passed in through actionStart. It checks the two
 * password entries locally, sends them with generateResetPwd, and on success opens the login
 * screen and closes itself. A server error shows its message; a network failure offers a retry
 * that reruns the whole check and request.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements OnClickListener{

	private EditText editTextPassword,editTextConfirmPwd;
	
	Context mContext;

	/**
	 * The number travels under the "phone" extra, which resetPwd reads back each time it runs.
	 */
	public static void actionStart(Context context, String phoneNum) {
		Intent i = new Intent(context, ResetPasswordActivity.class);
		i.putExtra("phone", phoneNum);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		setImmerseLayout(null);
		initToolbar("重置密码", true);
		initView();
	}

	public void initView() {
		editTextPassword = (EditText) findViewById(R.id.edittext_reset_password);
		editTextConfirmPwd = (EditText) findViewById(R.id.edittext_reset_confirmpassword);
		findViewById(R.id.button_reset_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_reset_confirm:
			resetPwd();
			break;
		default:
			break;
		}
	}

	private void resetPwd() {
		String phone = getIntent().getStringExtra("phone");
		String password = editTextPassword.getText().toString();
		String confirmPwd = editTextConfirmPwd.getText().toString();
		// Order matters: an empty password is reported first, then a mismatch with the confirm
		// field, and only then the format rule from Util.validatePassword. A mismatched pair
		// therefore never gets the format message.
		if (password == null || password.equals("")) {
			showMyDialog(R.string.mimakong);
		} else if (!password.equals(confirmPwd)) {
			showMyDialog(R.string.liangcimimabutong);
		} else if (!Util.validatePassword(password)) {
			showMyDialog("密码格式不正确,请输入6-12位数字和字母的组合");
		} else {
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.generateResetPwd(phone, password);
			Global.get(mContext, Global.ACTION_User, entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							ResultData data;
							try {
								data = new ResultData(response);
								if (data.isSuccess()) {
									// Opens the login screen and then finishes this one, so going
									// back does not return to the reset form.
									LoginActivity.actionStart(mContext);
									finish();
								} else {
									showMyDialog(data.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai, new Runnable() {

								@Override
								public void run() {
									resetPwd();
								}
							});
						}
					});
		}
	}
	
}
