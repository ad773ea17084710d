/*
 * Collects a feedback message and sends it to the server's message action. An empty or
 * whitespace-only message is rejected with a dialog before any request is made. When the server
 * accepts the message, the screen shows a toast and closes. When the server refuses it, the
 * returned message is shown in a dialog. A network failure offers a retry that runs the whole
 * submit again.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class FeedBackActivity extends BaseActivity {


	private EditText feedback_et;

	private Button feedback_liuyan;
	

	/**
	 * 启动意见反馈页面
	 */
	public static void actionStart(Context context) {
		// Starts the screen with a plain intent and no extras, so the screen needs no input from
		// the caller.
		Intent i = new Intent(context,
				FeedBackActivity.class);
		context.startActivity(i);
	}


	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		initToolbar("意见反馈", true);
		initView();
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		feedback_et = (EditText) findViewById(R.id.feedback_et);

		feedback_liuyan = (Button) findViewById(R.id.feedback_liuyan);
		// 提交留言按钮
		feedback_liuyan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
	}

	public void feedback() {
		// The text is trimmed before the length check, so input made only of spaces or line breaks
		// counts as empty.
		String content = feedback_et.getText().toString().trim();
		if(content.length()==0){
			showMyDialog("留言内容不能为空！");
		}else{
			// The loading dialog is shown before the request and is dismissed first in both
			// callbacks, so it closes whatever the outcome.
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.setMessage(mContext,content);
			Global.get(mContext, "/message!request.action", entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							try {
								ResultData mData = new ResultData(response);
								if (mData.isSuccess()) {
									Util.Toast(mContext, "留言成功");
									finish();
								} else {
									showMyDialog(mData.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								// ResultData can throw this while reading the response; it is only
								// printed, and the dialog is already dismissed, so the screen
								// stays open with no message.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai, new Runnable() {
								@Override
								public void run() {
									// The retry calls feedback() again, so it rereads the field
									// and sends whatever text is there now, after trimming and the
									// empty check.
									feedback();
								}
							});
						}
					});
		}
		
	}

}
