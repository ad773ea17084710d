/*
 * Shows the user's health plan. The header uses the name and title from the stored user info, and
 * the fields below come from the server's getHealthWayData reply. initData sends the request and
 * fills the header from local user info. A successful reply goes to dataAnalysis, which writes
 * BMI, step target, sleep hours, heart-rate range and plan text into their labels. A network
 * failure offers a retry that sends the request again.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthProgramsActivity extends BaseActivity {

	/**
	 * textViewWeight shows the BMI value, and textViewBMI shows the formula label.
	 */
	TextView textViewName, textViewWeight, textViewStep, textViewSleep,
			textViewHeart, textViewSuggest, textViewBMI;
	Context mContext;

	// 查看我的方案
	public static void actionStart(Context context) {
		Intent i = new Intent(context, HealthProgramsActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_programs);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		initToolbar("目标", true);
		initView();
		initData();
	}

	private void initView() {
		textViewName = (TextView) findViewById(R.id.textview_programs_name);
		textViewWeight = (TextView) findViewById(R.id.textview_programs_weight);
		textViewStep = (TextView) findViewById(R.id.textview_programs_step);
		textViewSleep = (TextView) findViewById(R.id.textview_programs_sleep);
		textViewHeart = (TextView) findViewById(R.id.textview_programs_heart);
		textViewSuggest = (TextView) findViewById(R.id.textview_programs_suggest);
		textViewBMI = (TextView) findViewById(R.id.textview_programs_bmi);
		// Html.fromHtml renders the <sup> tag, so the label reads as weight over height squared.
		textViewBMI.setText(Html.fromHtml("体重/身高<sup>2</sup>"));
	}

	private void initData() {
		getHealthWayData();
		UserInfo info = SettingsHelper.getUserInfo(mContext);
		textViewName.setText(info.getFName());
		// FSex 0 gets the male title; any other value gets the female one.
		if (info.getFSex() == 0) {
			textViewName.append("先生:");
		} else {
			textViewName.append("女士:");
		}
		textViewName.append(getString(R.string.huanhang));
		textViewName.append("专家组根据基因检测报告及健康问卷结合您本人身体现状，给出以下健康运动方案。");
	}
	/**
	 * 获取数据
	 */
	private void getHealthWayData() {
		getLoadingDialog().show();
		JSONObject jo = new JSONObject();
		try {
			jo.put("method", "getHealthWayData");
			// Only method and userid are sent, without the token the indicator screen adds.
			jo.put("userid", SettingsHelper.getUserInfo(mContext).getFUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String entity = jo.toString();
		Global.get(mContext, Global.ACTION_Health, entity,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Dismissed before parsing, so the dialog closes whether the server
						// reports success or an error.
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								dataAnalysis(data.getResult());
							} else {
								// The error message is shown, but the screen stays open.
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
								getHealthWayData();
							}
						});
					}

				});
	}
	/**
	 * Fields are read in order, and any missing key throws. If FSleep were absent, BMI and steps
	 * would be set while sleep, heart and plan would keep their layout text.
	 */
	protected void dataAnalysis(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// BMI
			textViewWeight.setText(json.getString("BMI"));
			// 运动步数
			textViewStep.setText(json.getString("FMovement") + "");
			// 睡眠
			textViewSleep.setText(json.getInt("FSleep") + "小时/每天");
			// 心率
			textViewHeart.setText(json.getInt("FHeartLowRate") + "-"
					+ json.getInt("FHeartHighRate"));
			// 计划
			textViewSuggest.setText(json.getString("FTotalPlan"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
