/*
 * Health assessment screen: the fill button opens the health report form for a result, and the
 * history button opens past scores. When the form returns its four factors, onActivityResult turns
 * them into a 0 to 100 score, shows it at once and posts it to the health action. A failed post
 * offers a retry with the same score, while a server refusal only shows its message.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * 健康评估：健康填报得出今日健康分并保存，可查看历史记录
 */
public class HealthAssessmentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matches the form's result in onActivityResult; results with other request codes are ignored.
	 */
	private static final int REQUEST_ALLOWED = 1;

	private TextView textViewScore;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, HealthAssessmentActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_assessment);
		initToolbar(R.string.assessment_title, true);
		textViewScore = (TextView) findViewById(R.id.assessment_score);
		findViewById(R.id.assessment_fill).setOnClickListener(this);
		findViewById(R.id.assessment_history).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assessment_fill:
			HealthAllowedActivity.actionStart(this, REQUEST_ALLOWED);
			break;
		case R.id.assessment_history:
			HistoryScoreActivity.actionStart(this);
			break;
		}
	}

	/**
	 * HealthAllowedActivity returns the four factors DD, WW, PP and SS (0.4 to 1.0); the score is
	 * their product on a 100 scale, for example 0.8 * 0.9 * 1 * 0.6 gives 43.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled form, or a result without data, leaves the shown score unchanged and sends
		// nothing.
		if (requestCode == REQUEST_ALLOWED && resultCode == RESULT_OK && data != null) {
			// A missing factor reads as 0, which makes the whole product 0.
			float dd = data.getFloatExtra("DD", 0);
			float ww = data.getFloatExtra("WW", 0);
			float pp = data.getFloatExtra("PP", 0);
			float ss = data.getFloatExtra("SS", 0);
			// Math.round rounds the float product half up: 0.9 for all four gives 65.61 and so 66,
			// while 0.4 for all four gives 2.56 and so 3.
			int score = Math.round(100 * dd * ww * pp * ss);
			// The score is shown before it is saved, so it stays on screen even if the save fails.
			textViewScore.setText(String.valueOf(score));
			saveScore(score);
		}
	}

	private void saveScore(final int score) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateSaveHealthScore(mContext, score);
		Global.get(mContext, Global.ACTION_Health, entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								Util.Toast(mContext, getString(R.string.assessment_saved));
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
								saveScore(score);
							}
						});
					}
				});
	}
}
