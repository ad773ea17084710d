/*
 * A login screen that checks a phone number and password locally, then sends them to the server.
 * On success, the returned UserInfo is saved through SettingsHelper with its login flag set, and a
 * background thread registers the user id as the JPush alias. MainActivity is then opened and this
 * screen closes. Other buttons log in with the test account, open registration (whose result comes
 * back through onActivityResult), or open password recovery. Pressing back broadcasts the
 * close-all action.
 */
package com.torsarex.ehealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
//当前类的标识符
    public final String TAG = LoginActivity.class.getSimpleName();
    //声明常量
    public static final int REQUEST_REGISTER = 10;
    private EditText mPhoneNum;
    private EditText mPassword;

    private Context mContext;
    /**
     * logIn and test fill these fields before calling login, which reads them instead of taking
     * parameters. Because of that, a retry from the failure dialog resends the last values.
     */
    String phoneNum = "";
    String password = "";

	public static void actionStart(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(null);
        mContext = this;
        initToolbar(R.string.denglu, false);
        setImmerseLayout(null);
       initView();
    }
    //init view,进行初始化操作
    public void initView() {
    	
        mPhoneNum = (EditText) findViewById(R.id.cet_tel);
        mPassword = (EditText) findViewById(R.id.cet_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
        findViewById(R.id.tv_reg).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        //如果本地的账户存在的话
        UserInfo userInfo = SettingsHelper.getUserInfo(this);
        if (userInfo != null) {        	
            mPhoneNum.setText(userInfo.getFPhoneNo());
            // Places the cursor after the eleventh character, which requires the saved number to
            // be at least 11 characters long.
            mPhoneNum.setSelection(11);
        }
    }
    //点击监听方法
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        //当点击登陆button时
            case R.id.tv_login:
                logIn();
                break;
            case R.id.tv_test:
                test();
                break;
            case R.id.tv_reg:
                // The request code passed here is the one onActivityResult checks for.
                RegisterActivity.actionStart(this, REQUEST_REGISTER);
                break;
            case R.id.tv_forget_pwd:
                ForgetPwdActivity.actionStart(this);
                break;
        }
    }

    private void test(){
        // The tv_test button logs in with the test account from settings.xml, skipping the text fields.
        phoneNum = getString(R.string.test_phone);
        password = getString(R.string.test_password);
        login();
    }

    private void logIn() {
        phoneNum = mPhoneNum.getText().toString();
        password = mPassword.getText().toString();
        login();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {//注册成功返回
            // Goes to the main screen only if registration left a UserInfo in SettingsHelper;
            // otherwise the login screen stays open.
            UserInfo user = SettingsHelper.getUserInfo(this);
            if (user != null) {
            	//直接跳转到主页面
                MainActivity.actionStart(this);
                finish();
            }
        }
    }

	private void login() {		
        // The checks run in order, and only the first failing one shows a dialog. The request is
        // sent only when the phone number and password are both non-empty and the number passes
        // Util.validateMobileNO.
        if (null == phoneNum || phoneNum.equals("")) {//如果电话号码是空
            showMyDialog(R.string.shoujikong);
        } else if (null == password || password.equals("")) {//密码是空
            showMyDialog(R.string.mimakong);
        } else if (!Util.validateMobileNO(phoneNum)) {//验证电话号码输入的是否正确
            showMyDialog(R.string.shoujigeshicuowu);
        }else{//当前验证都通过了，开始用网络去进行验证是否存在此用户
            // Both callbacks dismiss this dialog before doing anything else.
            getLoadingDialog().show();
            String entity = NetworkPackageUtils.generateLogin(phoneNum, password);
			//开始网络请求
            Global.get(mContext, Global.ACTION_User, entity, new MyJsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getLoadingDialog().dismiss();
                //解析
                try {
                    ResultData data = new ResultData(response);
                    if(data.isSuccess()){//返回成功
                    	//解析用户信息
                        UserInfo user = new Gson().fromJson(data.getResult(), UserInfo.class);                		
                        // Gson returns null for a null or empty result, and in that case nothing
                        // happens and the user stays on this screen.
                        if(user != null){//如果信息不是空的，就把它们保存起来
                            // The flag is set before saving, so the stored record is marked as
                            // logged in.
                            user.setLogin(true);
                            //保存起来
                            SettingsHelper.setUserInfo(mContext,user);
							// This has to follow setUserInfo, because resetAliasAndTags reads the
							// user back from SettingsHelper on its own thread.
							newThreadToReset();//重置别名和标签
							//直接跳转到主界面
                            MainActivity.actionStart(mContext);
                            LoginActivity.this.finish();
                        }
                    }else{//如果操作失败，把错误原因显示出来
                        showMyDialog(data.getMsg());
                    }                    
                } catch (UserLoginInfoErrorException e) {//捕获错误信息
                    e.printStackTrace();
                }
                }

                //网络请求失败
                @Override
                public void onFailure(int statusCode) {
                    getLoadingDialog().dismiss();
					//提示错误的原因
                    retryDialog(R.string.wangluoshibai, new Runnable() {
                        @Override
                        public void run() {
                            login();
                        }
                    });
                }
            });
        }  		
	}
	
	private void newThreadToReset() {
		// 创建一个线程，并启动任务
		new Thread() {
			public void run() {

				resetAliasAndTags();
			}
		}.start();
	}

	/**
	 * Sets the JPush alias to the user id, but only when the locally stored alias is empty or
	 * different. For example, a stored alias of 42 for user id 42 skips the call. The local alias
	 * is saved only when the callback reports code 0, so a failed attempt is tried again on the
	 * next login.
	 */
	private void resetAliasAndTags() {
		UserInfo userinfo = SettingsHelper.getUserInfo(this);
		String localAlias = SettingsHelper.getAlias(this);//获取本地别名
		if (userinfo != null) {
			final String userIdAlias = String.valueOf(userinfo.getFUserId());
			if (localAlias.equals("") || !localAlias.equals(userIdAlias)) {
				// 设置用户id为别名
				JPushInterface.setAlias(this, userIdAlias, new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

						if (code == 0) {
							SettingsHelper.setAlias(LoginActivity.this, userIdAlias);
						}
					}
				});
			}
		}
	}

    @Override
    public void onBackPressed() {
        // The broadcast goes out before the default back handling closes this screen, so any
        // receiver registered for RECEIVER_CLOSE_ALL_ACTIVITY is notified first.
        sendBroadcast(new Intent(RECEIVER_CLOSE_ALL_ACTIVITY));
        super.onBackPressed();
    }
}
