/*
 * Shows four health indicators (steps, sleep, weight and resting heart rate) as progress wheels
 * and labels, and opens a detail screen when each row is tapped. On create it puts any stored
 * Jawbone access token on the API interceptor, then asks the app server for the user's targets.
 * dataAnalysis writes those targets into fields and labels, and only then requests one day of
 * Jawbone trends. The Jawbone callback divides by those targets, so the server reply must come
 * first. The parsed trends are kept in a field that the click handlers pass on to the sleep, heart
 * and sport screens.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.Trends;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.ProgressWheel2;
import com.torsarex.jawbone.api.ApiManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HealthIndicatorActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = HealthIndicatorActivity.class.getName();

	private ProgressWheel2 wheelStep, wheelSleep, wheelWeight, wheelHeart;

	/**
	 * Set by dataAnalysis from FSleep; the Jawbone callback and the sleep row click both divide by
	 * it, so they rely on dataAnalysis having run first.
	 */
	private int rSleep;// 推荐睡眠时长（小时）

	private TextView textviewStepLeft, textviewStep, textviewRecommendedSteps;
	private TextView textviewSleepLeft, textviewSleep, textviewRecommendedSleep;
	private TextView textviewWeightLeft, textviewWeight,
			textviewRecommendedWeight;
	private TextView textviewHeartLeft, textviewHeart;

	private Context mContext;

	/**
	 * X of the last ACTION_DOWN, in pixels, used by onTouchEvent to measure a horizontal drag.
	 */
	float prex;
	/**
	 * Stays null until the Jawbone success callback parses a bucket.
	 */
	private Trends trends;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, HealthIndicatorActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_indicator);
		// Clears the window background so only the layout's own backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);
		mContext = this;

		initToolbar("监测", true);
		// Views must be bound before initData, because the network callbacks write straight into
		// them.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		wheelStep = (ProgressWheel2) findViewById(R.id.health_wheel_step);
		wheelSleep = (ProgressWheel2) findViewById(R.id.health_wheel_sleep);
		wheelWeight = (ProgressWheel2) findViewById(R.id.health_wheel_weight);
		wheelHeart = (ProgressWheel2) findViewById(R.id.health_wheel_heart);

		textviewStepLeft = (TextView) findViewById(R.id.textview_step_left);
		textviewStep = (TextView) findViewById(R.id.textview_step);
		textviewRecommendedSteps = (TextView) findViewById(R.id.textview_recommended_steps);
		textviewSleepLeft = (TextView) findViewById(R.id.textview_sleep_left);
		textviewSleep = (TextView) findViewById(R.id.textview_sleep);
		textviewRecommendedSleep = (TextView) findViewById(R.id.textview_recommended_sleep);
		textviewWeightLeft = (TextView) findViewById(R.id.textview_weight_left);
		textviewWeight = (TextView) findViewById(R.id.textview_weight);
		textviewRecommendedWeight = (TextView) findViewById(R.id.textview_recommended_weight);
		textviewHeartLeft = (TextView) findViewById(R.id.textview_heart_left);
		textviewHeart = (TextView) findViewById(R.id.textview_heart);

		findViewById(R.id.rl_step).setOnClickListener(this);
		findViewById(R.id.rl_sleep).setOnClickListener(this);
		findViewById(R.id.rl_weight).setOnClickListener(this);
		findViewById(R.id.rl_heart).setOnClickListener(this);
		findViewById(R.id.button_health_tone).setOnClickListener(this);

		// Progress is in degrees (the step wheel scales against 360), so these two wheels are
		// always drawn as full circles.
		wheelWeight.setProgress(360);
		wheelHeart.setProgress(360);// 永远为360
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 初始化jawbone连接接口
		String mAccessToken = PreferenceManager.getDefaultSharedPreferences(
				this).getString("access_token", null);
		// With no saved token, the interceptor is left as it was.
		if (mAccessToken != null) {
			ApiManager.getRequestInterceptor().setAccessToken(mAccessToken);
		}
		getHealthWayData();
	}

	/**
	 * Asks for one bucket ending today, formatted yyyyMMdd with ASCII digits whatever the device
	 * locale, e.g. "20240105".
	 */
	private static HashMap<String, Object> getTrendsRequestParams() {
		final HashMap<String, Object> queryHashMap = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date date = new Date();
		String strDate = sdf.format(date);
		queryHashMap.put("end_date", strDate);
		// One bucket only; the callback reads just element 0 of the returned data array.
		queryHashMap
				.put("num_buckets", 1);
		return queryHashMap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_step:// 步数
			// trends is null until the Jawbone callback succeeds; the sport screen takes it as
			// optional, while the sleep and heart rows wait for it.
			SportActivity.actionStart(this, trends, textviewStep.getText()
					.toString());
			break;
		case R.id.rl_sleep:// 睡眠
			// Percentage of the sleep target, in integer steps: 25200 s slept against rSleep 8
			// gives 25200*100/8/60/60 = 87.
			if (trends != null) {
				SleepActivity
						.actionStart(this, trends.getS_duration() * 100 / rSleep / 60 / 60);
			}
			break;
		case R.id.rl_weight:// 体重
			// Passes the label text as shown, including the "kg" suffix.
			WeightActivity.actionStart(this, textviewWeight.getText().toString());
			break;
		case R.id.rl_heart:// 心率
			if (trends != null) {
				HeartRateActivity.actionStart(this,trends);
			}
			break;
		case R.id.button_health_tone:// 健康调理
			HealthToneActivity.actionStart(this);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The weight label is updated only when both the request and result codes match; the new
		// value comes from the "myweight" extra.
		if (requestCode == 999 && resultCode == 888) {
			textviewWeight.setText(data.getStringExtra("myweight") + "kg");
		}
	}

	// jawbone数据回调
	private Callback<Object> genericCallbackListener = new Callback<Object>() {

		@Override
		public void success(Object object, Response retrofitResponse) {
			// The reply is processed only when removeLoadingDialog() returns false.
			if (!removeLoadingDialog()) {
				try {
					// Serialises the Gson-parsed reply back to JSON text so org.json can walk the
					// nested path.
					String result = (new Gson()).toJson(object,
							LinkedTreeMap.class);
					// Element 1 of data.data[0] holds the trend fields, read as text and mapped
					// onto Trends; element 0 holds the date as a number.
					String jsonString = (new JSONObject(result))
							.getJSONObject("data").getJSONArray("data")
							.getJSONArray(0).getString(1);
					double date = (new JSONObject(result))
							.getJSONObject("data").getJSONArray("data")
							.getJSONArray(0).getDouble(0);
					
					trends = (new Gson()).fromJson(jsonString,
							Trends.class);
					// "##0" prints the number without decimals or grouping, e.g. 20240105.0
					// becomes "20240105".
					DecimalFormat df = new DecimalFormat("##0");
					String value = df.format(date);
					trends.setDate(value);// 记录数据的日期key

					// 设置步数
					int step = trends.getM_steps();
					// The recommended-steps label must hold a plain integer; dataAnalysis filled
					// it from FMovement.
					int rSteps = Integer.parseInt(textviewRecommendedSteps
							.getText().toString());
					textviewStepLeft.setText("步数\n"+step+"步");
					// Steps are capped at 100% and a full wheel. Below the target, 4000 of 10000
					// gives 40% and progress 4000*360/10000 = 144.
					if (step >= rSteps) {
						textviewStep.setText("100%");
						wheelStep.setProgress(360);
					} else {
						textviewStep.setText(step * 100 / rSteps + "%");
						wheelStep.setProgress(step * 360 / rSteps);
					}
					// 设置睡眠时间
					int bedtime = trends.getS_duration();
					String time = Util.formatTime(bedtime);
					textviewSleepLeft.setText("睡眠\n" + time);
					// Target sleep in seconds, with no cap: 25200 of 28800 gives 87% and progress
					// 315, and sleeping longer than the target shows more than 100%.
					int recTime = rSleep * 60 * 60;
					textviewSleep.setText(bedtime * 100 / recTime + "%");
					wheelSleep.setProgress(bedtime * 360 / recTime);
					// 设置心率
					int rhr = trends.getRhr();
					// A value of 0 means no data. Below 60 counts as low, 60 to 100 as normal, and
					// above 100 as high.
					if (rhr == 0) {
						textviewHeartLeft.setText("心率\n无数据");
					} else {
						if (rhr < 60) {
							textviewHeartLeft.setText("心率\n偏低");
						} else if (rhr <= 100) {
							textviewHeartLeft.setText("心率\n正常");
						} else {
							textviewHeartLeft.setText("心率\n偏高");
						}
					}
					// The raw value is printed even when it is 0.
					textviewHeart.setText(trends.getRhr() + "\nbpm");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			if (!removeLoadingDialog()) {
				// An SSL handshake timeout is matched by its exact message text, and the retry
				// runs without showing the loading dialog again.
				if ("SSL handshake timed out".equals(retrofitError.getMessage())) {
					retryDialog(R.string.wangluoshibai, new Runnable() {
						@Override
						public void run() {
							ApiManager
									.getRestApiInterface()
									.getTrends(
											"v.1.1",
											HealthIndicatorActivity
													.getTrendsRequestParams(),
											genericCallbackListener);
						}
					});
				} else if (retrofitError.getResponse() != null
						&& retrofitError.getResponse().getReason() != null
						&& !retrofitError.getResponse().getReason()
								.equals("Unauthorized")) {
					retryDialog(R.string.wangluoshibai, new Runnable() {
						@Override
						public void run() {
							getLoadingDialog().show();
							ApiManager
									.getRestApiInterface()
									.getTrends(
											"v.1.1",
											HealthIndicatorActivity
													.getTrendsRequestParams(),
											genericCallbackListener);
						}
					});
				} else {
					// Every other failure is treated as an expired Jawbone login, including one
					// with no response, no reason, or "Unauthorized".
					Util.Toast(mContext, "您的Jawbone账户在别处登录或登录超时，请重新登录");
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					// Clears every default preference, including access_token; commit() writes
					// synchronously before the screen closes.
					preferences.edit().clear().commit();
					finish();
				}
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void getHealthWayData() {
		// On success this dialog stays up through the Jawbone request, and the Jawbone callback
		// removes it.
		getLoadingDialog().show();
		JSONObject jo = new JSONObject();
		try {
			jo.put("method", "getHealthWayData");
			jo.put("userid", SettingsHelper.getUserInfo(mContext).getFUserId());
			jo.put("token", SettingsHelper.getUserInfo(mContext).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String entity = jo.toString();
		Global.get(mContext, Global.ACTION_Health, entity,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								String result = data.getResult();
								dataAnalysis(result);
							} else {
								// When the server reports failure, its message is shown and the
								// screen closes once the dialog is acted on.
								showMyDialog(data.getMsg(), new Runnable() {

									@Override
									public void run() {
										finish();
									}
								});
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
								// A retry restarts the whole chain, so the server request runs
								// again before Jawbone.
								getHealthWayData();
							}
						});
					}

				});
	}

	// 字符串解析
	private void dataAnalysis(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Stored as label text, which the Jawbone callback parses back with Integer.parseInt.
			textviewRecommendedSteps.setText(json.getString("FMovement"));
			rSleep = json.getInt("FSleep");
			textviewRecommendedSleep.setText(rSleep + "小时/每天");

			int FWeight = json.getInt("FWeight");
			String myweight = json.getString("myweight");
			// Normalises the weight text. "065." becomes "65", "0.5" becomes ".5", and "0" becomes
			// "", which skips the status label.
			if (myweight.endsWith(".")) {
				myweight = myweight.substring(0, myweight.length() - 1);
			}
			while (myweight.startsWith("0")) {
				myweight = myweight.substring(1, myweight.length());
			}
			textviewRecommendedWeight.setText(FWeight + "kg");
			textviewWeight.setText(myweight + "kg");
			if (myweight != null && !myweight.equals("")) {
				// 按数值比较，无法解析时按字符串比较
				int cmp;
				try {
					// Compared as numbers where possible, so "72.5" against 70 counts as high.
					// Text that won't parse falls back to string order against the target's
					// digits.
					cmp = Double.compare(Double.parseDouble(myweight), FWeight);
				} catch (NumberFormatException e) {
					cmp = myweight.compareTo(FWeight + "");
				}
				if (cmp > 0) {
					textviewWeightLeft.setText("体重\n偏高");
				} else if (cmp == 0) {
					textviewWeightLeft.setText("体重\n标准");
				} else {
					textviewWeightLeft.setText("体重\n偏低");
				}
			}
			// The Jawbone request starts only after the targets are set, so the callback finds
			// rSleep and the step target filled; a JSONException above skips it.
			ApiManager.getRestApiInterface().getTrends(
					"v.1.1", getTrendsRequestParams(),
					genericCallbackListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			prex = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			float moveX = prex - event.getX();
			if (moveX > 150 && moveX < 500) {
				return true;
			}
			break;
		}
		return false;
	}
}
