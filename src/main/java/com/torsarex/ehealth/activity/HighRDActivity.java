/*
 * Shows details for one disease risk result: description, risk level, prevention advice and, in
 * the normal case, three bar graphics with markers. actionStart puts did, type, name and a flag
 * into extras. onCreate runs initView, which hides the marker groups, and then initData, which
 * reads the extras and calls getDiseaseDetails. That method fetches a FuDiseaseDBean through
 * Global.get, and initDataView then fills the text and places each marker along its bar from
 * numeric strings in the reply. When the flag is set, the data section is hidden, the labels
 * change and the marker layout is skipped.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.FuDiseaseDBean;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;

import org.apache.http.Header;
import org.json.JSONObject;

public class HighRDActivity extends BaseActivity {
	
	
	/**显示详情界面的did**/
	public static final String EXTRA_DID = "EXTRA_DID";
	public static final String EXTRA_type = "EXTRA_type";
	public static final String EXTRA_name = "EXTRA_name";
	
	public static final String EXTRA_fra = "EXTRA_fra";
	
	private UserInfo user;
	private String did;
	private String type;
	private String name;
	
	/**
	 * When true, initData hides high_risk_data_ll and initDataView skips all bar and marker work.
	 */
	private boolean fra_flag;
	
	// 全部view
	private LinearLayout high_risk_data_ll;
	private ImageView all_bar;
	private TextView Tall_self;
	private TextView Tall_average;
	
	private LinearLayout all_ll_above;
	private LinearLayout all_ll_below;
	
	// 和人群比较
	private LinearLayout renqun_ll;
	private TextView renqun_ll_tv;
	private TextView renqun_bar_left;
	private TextView renqun_bar_right;
	private TextView bar_1;
	private TextView bar_2;
	private TextView bar_3;
	
	// 和相关真相比
	private LinearLayout relative_ll;
	private ImageView relative_bar;
	private TextView relative_myvalue;
	private TextView relative_bar_left;
	private TextView relative_bar_right;
	
	private TextView high_risk_description;
	private TextView high_risk_type;
	private TextView high_risk_type_description;
	private TextView high_risk_prevent;
	private TextView high_risk_illnessrisk;

	private TextView risk_jiankangguanli;
	private TextView risk_jibingjieshao;
	private TextView risk_weixianyinnsu;
	private TextView risk_yufnag;
	
	
	public static void actionStart(Context context,String did,String type,String name,boolean fra_flag) {
		Intent intent = new Intent(context, HighRDActivity.class);
		intent.putExtra(EXTRA_DID, did);
		intent.putExtra(EXTRA_type, type);
		intent.putExtra(EXTRA_name, name);
		
		intent.putExtra(EXTRA_fra, fra_flag);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_high_risk);
		// initView must come first, because initData hides high_risk_data_ll and starts the
		// request whose callback uses every view.
		initView();
		initData();
	}

	private void initData() {
		// The user must be loaded before getDiseaseDetails, which reads its user id to build the
		// request.
		user = SettingsHelper.getUserInfo(mContext);

		did = getIntent().getStringExtra(EXTRA_DID);
		type = getIntent().getStringExtra(EXTRA_type);
		name = getIntent().getStringExtra(EXTRA_name);
		// Defaults to false when the extra is absent, which gives the full data layout.
		fra_flag = getIntent().getBooleanExtra(EXTRA_fra, false);
		if (fra_flag) {
			high_risk_data_ll.setVisibility(View.GONE);
		}
		initToolbar(name, true);
		getDiseaseDetails(did,type);
	}

	private void initView() {
		
		
		high_risk_data_ll = (LinearLayout) findViewById(R.id.high_risk_data_ll);
		
		all_ll_above = (LinearLayout) findViewById(R.id.all_ll_above);
		all_ll_below = (LinearLayout) findViewById(R.id.all_ll_below);
		
		all_bar = (ImageView) findViewById(R.id.all_bar);
		Tall_self = (TextView) findViewById(R.id.all_self);
		Tall_average = (TextView) findViewById(R.id.all_average);

		renqun_ll = (LinearLayout) findViewById(R.id.renqun_ll);
		renqun_ll_tv = (TextView) findViewById(R.id.renqun_ll_tv);
		
		renqun_bar_left = (TextView) findViewById(R.id.renqun_bar_left);
		renqun_bar_right = (TextView) findViewById(R.id.renqun_bar_right);
		
		bar_1 = (TextView) findViewById(R.id.renqun_bar_1);
		bar_2 = (TextView) findViewById(R.id.renqun_bar_2);
		bar_3 = (TextView) findViewById(R.id.renqun_bar_3);
		
		relative_ll = (LinearLayout) findViewById(R.id.relative_ll);
		relative_bar = (ImageView) findViewById(R.id.relative_bar);
		relative_myvalue = (TextView) findViewById(R.id.relative_myvalue);
		relative_bar_left = (TextView) findViewById(R.id.relative_bar_left);
		relative_bar_right = (TextView) findViewById(R.id.relative_bar_right);
		
		high_risk_description = (TextView) findViewById(R.id.high_risk_description);
		high_risk_type = (TextView) findViewById(R.id.high_risk_type);
		high_risk_type_description = (TextView) findViewById(R.id.high_risk_type_description);
		high_risk_prevent = (TextView) findViewById(R.id.high_risk_prevent);
		high_risk_illnessrisk = (TextView) findViewById(R.id.high_risk_illnessrisk);
		
		risk_jiankangguanli = (TextView) findViewById(R.id.risk_jiankangguanli);
		risk_jibingjieshao = (TextView) findViewById(R.id.risk_jibingjieshao);
		risk_weixianyinnsu = (TextView) findViewById(R.id.risk_weixianyinsu);
		risk_yufnag = (TextView) findViewById(R.id.risk_yufang);
		
		// The marker groups stay hidden until initDataView has data to place them with.
		relative_ll.setVisibility(View.GONE);
		renqun_ll.setVisibility(View.GONE);
		all_ll_above.setVisibility(View.GONE);
		all_ll_below.setVisibility(View.GONE);
		
	}

	private void initDataView(FuDiseaseDBean diseaseD) {
		
		relative_ll.setVisibility(View.VISIBLE);
		renqun_ll.setVisibility(View.VISIBLE);
		all_ll_above.setVisibility(View.VISIBLE);
		all_ll_below.setVisibility(View.VISIBLE);
		
		high_risk_description.setText(diseaseD.getDisease().getDdescription());
		high_risk_type_description.setText(diseaseD.getDisease().getRiskdescription());
		high_risk_prevent.setText(diseaseD.getDisease().getProtect());
		high_risk_illnessrisk.setText(diseaseD.getDisease().getIllnessrisk());
		
		// Only "0", "1" and "2" map to a level; any other value leaves the layout's text.
		if (type.equals("0")) {
			high_risk_type.setText("低风险");
		}
		if (type.equals("1")) {
			high_risk_type.setText("中风险");
		}
		if (type.equals("2")) {
			high_risk_type.setText("高风险");
		}
		
		if (fra_flag) {
			risk_weixianyinnsu.setText("相关疾病");
			risk_yufnag.setText("检测基因");
			// Set after the type mapping, so in this mode it replaces whatever level was shown.
			high_risk_type.setText("阳性");
		} else {
			
			double frr = Double.parseDouble(diseaseD.getFrr());
			relative_myvalue.setText(diseaseD.getFrr());
			// These read the bar's laid-out position and size, so they give useful values only
			// after the first layout pass.
			float r_b_x = relative_bar.getX();
			float r_b_w = relative_bar.getWidth();
			
			// UNSPECIFIED specs let each marker report its natural width even though it was GONE
			// until just now.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);    
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			relative_ll.measure(w,h);
			float r_l_w = relative_ll.getMeasuredWidth();
			
			// The bar's centre stands for 1.0; its right half spans 1.0 to bigfrr. With x 0, width
			// 200, bigfrr 3 and frr 2, percent is 0.5, so the marker centres at 150.
			if (frr > 1.0) {
				double bigfrr = Double.parseDouble(diseaseD.getDisease().getBigfrr());
				
				double percent_value = (frr - 1.0)/(bigfrr - 1.0);
				
				relative_ll.setX((float) (r_b_x + r_b_w / 2 + r_b_w / 2 * percent_value - r_l_w / 2));
				
			} else if (frr < 1.0) {
				double smallfrr = Double.parseDouble(diseaseD.getDisease().getSmallfrr());
				
				// The left half spans smallfrr to 1.0: with smallfrr 0.2 and frr 0.6, percent is
				// 0.5, so the marker centres at 50.
				double percent_value = (frr - smallfrr)/(1.0 - smallfrr);
				
				relative_ll.setX((float) (r_b_x + r_b_w / 2 * percent_value - r_l_w / 2));
				
			} else {
				relative_ll.setX(r_b_x + r_b_w / 2 - r_l_w / 2);
			}
			
			relative_bar_left.setText(diseaseD.getDisease().getSmallfrr());
			relative_bar_right.setText(diseaseD.getDisease().getBigfrr());
			
			// Standards are whole percentages, so "30" becomes widthPercent 0.3 of the parent
			// layout.
			double percent_bar_1 = Double.parseDouble(diseaseD.getSmallstandard());
			PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) bar_1.getLayoutParams();
			lp.getPercentLayoutInfo().widthPercent = (float) (percent_bar_1 / 100);
			bar_1.setLayoutParams(lp);
			
			double percent_bar_2 = Double.parseDouble(diseaseD.getStandard());
			PercentRelativeLayout.LayoutParams lp2 = (PercentRelativeLayout.LayoutParams) bar_2.getLayoutParams();
			lp2.getPercentLayoutInfo().widthPercent = (float) (percent_bar_2 / 100);
			bar_2.setLayoutParams(lp2);
			
			double percent_bar_3 = Double.parseDouble(diseaseD.getBigstandard());
			PercentRelativeLayout.LayoutParams lp3 = (PercentRelativeLayout.LayoutParams) bar_3.getLayoutParams();
			lp3.getPercentLayoutInfo().widthPercent = (float) (percent_bar_3 / 100);
			bar_3.setLayoutParams(lp3);
			
			renqun_ll_tv.setText(diseaseD.getStandard() + "%");
			
			renqun_bar_left.setText(diseaseD.getSmallstandard() + "%");	
			renqun_bar_right.setText(diseaseD.getBigstandard() + "%");
			
			float renqun_l_x = all_bar.getX();
			float bar_w = all_bar.getWidth();
			// Gives the middle of the second segment: with bar 1 at 30 and bar 2 at 50, (80)/100 -
			// 50/200 = 0.55 of all_bar's width.
			float percent_value = (float) ((percent_bar_1 + percent_bar_2)/100 - percent_bar_2/(100 * 2));
			renqun_ll.measure(w,h);
			float renqun_l_w = renqun_ll.getMeasuredWidth();
			renqun_ll.setX(renqun_l_x+(bar_w*percent_value) - renqun_l_w/2);
			
			double all_self = Double.parseDouble(diseaseD.getFra());
			double all_average = Double.parseDouble(diseaseD.getDisease().getLifetimerisk()); 
			
			float all_bar_x = all_bar.getX();
			// Lifetime risks are percentages of all_bar's width: with width 300 and fra 12, the
			// user's marker centres 36 px from the bar's left edge.
			float all_bar_a_w = (float) (all_bar.getWidth() * all_self/100);
			
			Tall_self.setText(diseaseD.getFra() + "%");
			all_ll_above.measure(w,h);
			float all_ll_a_w =  all_ll_above.getMeasuredWidth();
			all_ll_above.setX(all_bar_x+all_bar_a_w - all_ll_a_w/2);
			
			float all_bar_b_w = (float) (all_bar.getWidth() * all_average/100);
			Tall_average.setText(diseaseD.getDisease().getLifetimerisk() + "%");
			
			all_ll_below.measure(w,h);
			float all_ll_b_w =  all_ll_below.getMeasuredWidth();
			// The population average marker sits in the row below, placed in the same way as the
			// user's marker above.
			all_ll_below.setX(all_bar_x+all_bar_b_w - all_ll_b_w/2);	
		}
	}

	/**
	 * Parameters are final so the retry Runnable can call this method again with the same did and
	 * type.
	 */
	private void getDiseaseDetails(final String did,final String type) {
		getLoadingDialog().show();
		String params = NetworkPackageUtils.getDiseaseDetails(mContext,
				user.getFUserId() + "",type,did);
		Global.get(mContext, "/fudisease!request.action", params,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							// A reply that is not marked successful shows its message in a dialog,
							// and the view is not filled.
							if (data.isSuccess()) {
								Gson gson = new Gson();
								FuDiseaseDBean diseaseD = gson.fromJson(data.getResult(), FuDiseaseDBean.class);
								
								initDataView(diseaseD);
							}else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							// A login-info error is only logged, so the screen keeps its hidden
							// marker groups.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {
								// Each retry shows the loading dialog again and sends a fresh
								// request.
								getDiseaseDetails(did,type);
							}
						});
					}
				});
	}

}
