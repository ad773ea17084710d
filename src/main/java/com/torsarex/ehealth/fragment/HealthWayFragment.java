package com.torsarex.ehealth.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarex.ehealth.MyApplication;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.activity.CheckActivity;
import com.torsarex.ehealth.activity.EnvironmentalHealthActivity;
import com.torsarex.ehealth.activity.HealthAssessmentActivity;
import com.torsarex.ehealth.activity.HealthIndicatorActivity;
import com.torsarex.ehealth.activity.HealthProgramsActivity;
import com.torsarex.ehealth.activity.MainActivity;
import com.torsarex.jawbone.oauth.OauthUtils;
import com.torsarex.jawbone.oauth.OauthWebViewActivity;
import com.torsarex.jawbone.utils.UpPlatformSdkConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康之路
 *
 */
public class HealthWayFragment extends BaseFragment implements View.OnClickListener {

	private List<UpPlatformSdkConstants.UpPlatformAuthScope> authScope;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_healthway, container, false);
		initToolbar(R.string.jiankangzhilu, view, true);
		setImmerseLayout(view.findViewById(R.id.title_layout));
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.healthway_health_programs).setOnClickListener(this);
		view.findViewById(R.id.healthway_health_indicator).setOnClickListener(this);
		view.findViewById(R.id.healthway_environment_health).setOnClickListener(this);
		view.findViewById(R.id.healthway_health_assessment).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.healthway_health_programs:
			HealthProgramsActivity.actionStart(getActivity());
			break;
		case R.id.healthway_health_indicator:
		    CheckActivity.actionStart(getActivity());
			break;
		case R.id.healthway_environment_health:
			EnvironmentalHealthActivity.actionStart(getActivity());
			break;
		case R.id.healthway_health_assessment:
			initJawbone((MainActivity) getActivity(), false);
			break;
		}
	}
	
		/**
		 * 初始化Jawbone
		 * @param mainActivity 
		 * @param isHealthIndicator 是否是健康指标 
		 */
		public void initJawbone(MainActivity mainActivity, boolean isHealthIndicator) {
			// A stored access_token is taken as already authorised; there is no expiry check here.
			SharedPreferences mSettings =
					PreferenceManager.getDefaultSharedPreferences(
							MyApplication.getInstance().getApplicationContext());

			String mAccessToken = mSettings.getString("access_token", null);
			if(mAccessToken != null){
				// isHealthIndicator chooses the target: true opens the indicator screen, false opens the
				// assessment screen. The same flag is passed through the OAuth intent.
				if(isHealthIndicator){
					HealthIndicatorActivity.actionStart(mainActivity);
				}else{
					HealthAssessmentActivity.actionStart(mainActivity);
				}
				
			}else{
				/* Create an oauth intent for invoking an OauthWebView activity */
				authScope = new ArrayList<UpPlatformSdkConstants.UpPlatformAuthScope>();
				authScope.add(UpPlatformSdkConstants.UpPlatformAuthScope.ALL);
				// The result goes to MainActivity, not to this fragment,
				// so the handling after login has to be there.
				mainActivity.startActivityForResult(getIntentForWebView(isHealthIndicator), MainActivity.REQUEST_JAWBONE);
			}
			
		}


	/**
	 * Create an intent invoking an OauthWebView activity
	 * @param isHealthIndicator 是否是健康指标
	 *
	 * @return	the intent for the OauthWebView
	 */
	private Intent getIntentForWebView(boolean isHealthIndicator) {
		String mClientID = "YOUR_CLIENT_ID";
		String mAppRedirectUrl = "http://www.app.example?" ;
		/* build the oauth uri */
		Uri.Builder builder = OauthUtils.setOauthParameters(mClientID, mAppRedirectUrl, authScope);

		/* Invoke the OauthWbeView activity */
		Intent intent = new Intent (OauthWebViewActivity.class.getName());
		intent.putExtra("flag", isHealthIndicator);
		intent.putExtra("auth_uri", builder.build());
		return intent;
	}
	
}
