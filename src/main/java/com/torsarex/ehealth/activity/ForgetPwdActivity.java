/*
 * First step of password recovery: the user enters a phone number, asks for an SMS verification
 * code, and then submits the phone number with the code. Both requests go to Global.ACTION_User,
 * each with its own request body from NetworkPackageUtils. Once the server confirms the code was
 * sent, the get-code view becomes a 60-second countdown driven by mHandler and the shared time
 * field. When the server accepts the code, ResetPasswordActivity opens with the phone number. Each
 * network failure offers a retry that runs its own step again from the current field values.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	EditText mPhoneNum,mYanzhengma;
	Context mContext;
	TextView mGetYanzhengma;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, ForgetPwdActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgetpwd);
		getWindow().setBackgroundDrawable(null);
		// Set to this activity; the request callbacks and the Toast use this reference.
		mContext = this;
		initToolbar(R.string.wangjimima,true);
		setImmerseLayout(null);
		initView();
	}

	public void initView() {
		findViewById(R.id.button_forgetpwd_next).setOnClickListener(this);
		mPhoneNum = (EditText) findViewById(R.id.edittext_forgetpwd_phone);
		mYanzhengma = (EditText) findViewById(R.id.edittext_forgetpwd_code);
		mGetYanzhengma = (TextView) findViewById(R.id.textview_forgetpwd_getcode);
		mGetYanzhengma.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_forgetpwd_getcode:
			//发送短信
			sendSms();
			break;
		case R.id.button_forgetpwd_next:
			next();
			break;
		}
	}
	
	private void sendSms(){
		String phoneNum = mPhoneNum.getText().toString();
		// The empty check runs before the format check, so an empty field gets its own message and
		// not the format error.
		if (phoneNum==null || phoneNum.equals("")) {
			showMyDialog(R.string.shoujikong);
			return;
		}
		if (!Util.validateMobileNO(phoneNum)) {
			showMyDialog(R.string.shoujigeshicuowu);
		}else {
			sendCode(phoneNum);
		}
	}
    private void sendCode(String phoneNum){
    	getLoadingDialog().show();
		// Builds the code-request body from the phone number; the other three arguments are fixed
		// values for this screen.
		String entity = NetworkPackageUtils.generateCode(phoneNum, 1,"","");
		Global.get(mContext, Global.ACTION_User, entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData mData = new ResultData(response);
							if (mData.isSuccess()) {
								// The countdown starts only after the server confirms the send, so
								// a refused or failed request leaves the get-code view enabled.
								delayedSmsBtn();
								Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
							} else {
								showMyDialog(mData.getMsg());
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
								// The retry goes back through sendSms, so the phone number is read
								// and checked again.
								sendSms();
							}
						});
					}
				});
    }
    
    /**
     * Seconds left on the countdown; each tick reads it, and it goes back to 60 when the countdown
     * ends so the next send starts full.
     */
    int time = 60;
    /**
     * Each call disables the view, shows the current time, and schedules one tick a second later;
     * the tick either lowers time and calls this again or ends the countdown. Starting at 60, the
     * view shows 60, 59 … 1, one value per second.
     */
    private void delayedSmsBtn(){ 
    	mGetYanzhengma.setEnabled(false);
    	mGetYanzhengma.setText(time+"");
    	if (time>0) {
    		mHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				// When time is 1, the tick restores the label and never shows 0; the view is
    				// enabled again about 60 seconds after the first call.
    				if (time-1==0) {
						mGetYanzhengma.setEnabled(true);
						mGetYanzhengma.setText(R.string.huoquyanzhengma);
						time = 60;
					}else {
						--time;
						delayedSmsBtn();
					}
    			}
    		}, 1000);
		}
    }
    
    private void next() {
    	// Declared final because the success callback passes it to ResetPasswordActivity.
    	final String phoneNum = mPhoneNum.getText().toString();
		String yanzhengma = mYanzhengma.getText().toString();
		// Checks run in this order: empty phone, empty code, then phone format. The first check
		// that fails shows its dialog and stops.
		if (phoneNum==null || phoneNum.equals("")) {
			showMyDialog(R.string.shoujikong);
			return;
		}
		if (yanzhengma==null || yanzhengma.equals("")) {
			showMyDialog(R.string.yanzhengmakong);
			return;
		}
		if (!Util.validateMobileNO(phoneNum)) {
			showMyDialog(R.string.shoujigeshicuowu);
			return;
		}
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateForgetPwd(phoneNum, yanzhengma);
		Global.get(mContext, Global.ACTION_User, entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData mData = new ResultData(response);
							if (mData.isSuccess()) {
								// This screen is not finished here, so it stays under the reset
								// screen.
								ResetPasswordActivity.actionStart(mContext, phoneNum);
							} else {
								showMyDialog(mData.getMsg());
								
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
								// The retry runs next() again, which reads and checks both fields
								// once more.
								next();
							}
						});
					}
				});
    }
}
