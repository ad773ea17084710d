/*
 * Shows today's local weather as three switchable panels, each with a score and a tip chosen by
 * the high-risk entries returned by the server. Control runs as a chain of callbacks: initLocation
 * starts a Baidu location fix, MyLocationListener turns the city into cityName and calls getWea, a
 * parsed weather response starts getMyHighRiskDisease, and that request's outcome calls calculate.
 * calculate and setAqi fill the score, tip and label fields, and checkBtn later copies them into
 * the views, so the panels only show data after calculate has run. The loading dialog opened in
 * initLocation is dismissed only by the disease request handlers.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.HighRisk;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.weather.HeWeather;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentalHealthActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * textViewMedium2 holds the AQI band label and textViewSsd appears only on the first panel;
	 * checkBtn switches which of them is visible.
	 */
	private TextView textViewCity, textViewDate, textViewWenDu, textViewShiDu, textViewMedium, textViewMedium2,
			textViewSsd, textViewScore, textViewTips;
	private ImageButton imageButtonAqi, imageButtonUV;
	private ImageView imageShiDu;
	private View line1, line2, line3;
	/**
	 * Created in initLocation; onStop calls stop on it, so onCreate must have run first.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * Registered with the client in initLocation; as an inner class it reads and writes this
	 * activity's cityName and mLocationClient.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private HeWeather weather;
	/**
	 * High-risk entries from the server; calculate and setAqi choose tips by the names in it, and
	 * an empty list selects the generic tips.
	 */
	private List<HighRisk> list = new ArrayList<HighRisk>();
	/**
	 * City from the location fix, with one trailing suffix character removed, sent to the weather
	 * API as the city parameter.
	 */
	String cityName = "";
	/**
	 * Fixed panel titles that checkBtn writes into textViewMedium.
	 */
	private String textMedium1 = "温度湿度", textMedium2 = "空气质量　", textMedium3 = "紫外线强度";
	/**
	 * Filled by calculate and setAqi: suffix 1 is the temperature/humidity panel, 2 the AQI panel,
	 * 3 the UV panel, and textMedium22 is the AQI band label. They stay null until calculate runs.
	 */
	private String textMedium22, textScore1, textScore2, textScore3;
	private String textTips1, textTips2, textTips3;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, EnvironmentalHealthActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environmental_health);
		initToolbar("环境", true);
		initView();
		// initView must come first because the location callback writes into textViewCity.
		initLocation();
	}

	private void initView() {
		textViewCity = (TextView) findViewById(R.id.environmental_city);
		textViewDate = (TextView) findViewById(R.id.environmental_date);
		// setDate writes into textViewDate, so it must follow that lookup.
		setDate();
		textViewWenDu = (TextView) findViewById(R.id.environmental_wendu);
		textViewShiDu = (TextView) findViewById(R.id.environmental_shidu);
		imageShiDu = (ImageView) findViewById(R.id.environmental_shiduimg);
		imageButtonAqi = (ImageButton) findViewById(R.id.environmental_aqi);
		imageButtonUV = (ImageButton) findViewById(R.id.environmental_uv);
		line1 = findViewById(R.id.environmental_line1);
		line2 = findViewById(R.id.environmental_line2);
		line3 = findViewById(R.id.environmental_line3);
		textViewMedium = (TextView) findViewById(R.id.medium_text);
		textViewMedium2 = (TextView) findViewById(R.id.medium_text2);
		textViewSsd = (TextView) findViewById(R.id.textview_ssd);
		textViewScore = (TextView) findViewById(R.id.environmental_score);
		textViewTips = (TextView) findViewById(R.id.environmental_tips);
		
		findViewById(R.id.rl_button1).setOnClickListener(this);
		imageButtonAqi.setOnClickListener(this);
		imageButtonUV.setOnClickListener(this);
	}

	private void setDate() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK is always one of the seven constants, so the default branch is never taken.
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			textViewDate.setText("今天　星期一");
			break;
		case Calendar.TUESDAY:
			textViewDate.setText("今天　星期二");
			break;
		case Calendar.WEDNESDAY:
			textViewDate.setText("今天　星期三");
			break;
		case Calendar.THURSDAY:
			textViewDate.setText("今天　星期四");
			break;
		case Calendar.FRIDAY:
			textViewDate.setText("今天　星期五");
			break;
		case Calendar.SATURDAY:
			textViewDate.setText("今天　星期六");
			break;
		case Calendar.SUNDAY:
			textViewDate.setText("今天　星期天");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// The client is started only in initLocation and by the location retry action.
		mLocationClient.stop();
		super.onStop();
	}

	private void initLocation() {
		getLoadingDialog().show();
		mLocationClient = new LocationClient(getApplicationContext());

		mLocationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();

		// The address option is what makes getCity available in the listener; coordinates come
		// back in GCJ-02.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		option.setCoorType("gcj02");

		// A scan span of 0 asks for a single fix rather than periodic updates, so the listener
		// normally runs once per start.
		option.setScanSpan(0);

		option.setIsNeedAddress(true);

		option.setOpenGps(true);

		option.setLocationNotify(true);

		option.setIgnoreKillProcess(true);

		mLocationClient.setLocOption(option);

		mLocationClient.start();

	}

	/**
	 * With weather set, fills all three panels and shows the first; without it, offers a retry
	 * that starts again from the weather request.
	 */
	private void calculate() {
		if (weather != null) {
			// 紫外线饼
			if (weather.getSuggestion() == null) {
				textScore3 = "暂无";
				textTips3 = "暂无数据";
			} else {
				// A non-null suggestion is expected to carry a UV entry; its brief text becomes
				// the score and its long text the tip.
				textScore3 = weather.getSuggestion().getUv().getBrf();
				textTips3 = weather.getSuggestion().getUv().getTxt();
			}
			// 空气质量饼
			setAqi();
			// setAqi must run first because it sets textMedium22.
			textViewMedium2.setText(textMedium22);
			// 温度湿度饼
			String tmp = weather.getNow().getTmp();
			String hum = weather.getNow().getHum();
			String spd = weather.getNow().getWind().getSpd();
			textViewWenDu.setText(tmp + "°");
			textViewShiDu.setText(hum + "%");
			// The three values arrive as strings; one that does not parse throws
			// NumberFormatException out of calculate.
			float qw = Float.parseFloat(tmp);
			float sd = Float.parseFloat(hum);
			float fs = Float.parseFloat(spd);
			// 计算
			float ssd = (1.818f * qw + 18.18f) * (0.88f + 0.002f * sd) + (qw - 32) / (45 - qw) - 3.2f * (fs / 360) + 18.2f;
			// Keeps one decimal digit and at least one integer digit, so 5.04 shows as 5.0.
			textScore1 = new DecimalFormat("##0.0").format(ssd);
			boolean xiaochuan = false;
			boolean xinxueguan = false;
			// Only two names matter here; a duplicate entry just sets the same flag again.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equals("哮喘")) {
					xiaochuan = true;
				}
				if (list.get(i).getName().equals("心血管疾病")) {
					xinxueguan = true;
				}
			}
			// Four tip sets by which of the two flags are set, each split into nine bands at 26,
			// 39, 51, 59, 71, 76, 80 and 86 with exclusive upper bounds, so 71.17 from the example
			// lands in the sixth string.
			if (xiaochuan && xinxueguan) {
				if (ssd < 26f)
					textTips1 = getString(R.string.ssd_all_1);
				else if (ssd < 39f)
					textTips1 = getString(R.string.ssd_all_2);
				else if (ssd < 51f)
					textTips1 = getString(R.string.ssd_all_3);
				else if (ssd < 59f)
					textTips1 = getString(R.string.ssd_all_4);
				else if (ssd < 71f)
					textTips1 = getString(R.string.ssd_all_5);
				else if (ssd < 76f)
					textTips1 = getString(R.string.ssd_all_6);
				else if (ssd < 80f)
					textTips1 = getString(R.string.ssd_all_7);
				else if (ssd < 86f)
					textTips1 = getString(R.string.ssd_all_8);
				else
					textTips1 = getString(R.string.ssd_all_9);
			} else if (xiaochuan) {
				if (ssd < 26f)
					textTips1 = getString(R.string.ssd_xiao_1);
				else if (ssd < 39f)
					textTips1 = getString(R.string.ssd_xiao_2);
				else if (ssd < 51f)
					textTips1 = getString(R.string.ssd_xiao_3);
				else if (ssd < 59f)
					textTips1 = getString(R.string.ssd_xiao_4);
				else if (ssd < 71f)
					textTips1 = getString(R.string.ssd_xiao_5);
				else if (ssd < 76f)
					textTips1 = getString(R.string.ssd_xiao_6);
				else if (ssd < 80f)
					textTips1 = getString(R.string.ssd_xiao_7);
				else if (ssd < 86f)
					textTips1 = getString(R.string.ssd_xiao_8);
				else
					textTips1 = getString(R.string.ssd_xiao_9);
			} else if (xinxueguan) {
				if (ssd < 26f)
					textTips1 = getString(R.string.ssd_xin_1);
				else if (ssd < 39f)
					textTips1 = getString(R.string.ssd_xin_2);
				else if (ssd < 51f)
					textTips1 = getString(R.string.ssd_xin_3);
				else if (ssd < 59f)
					textTips1 = getString(R.string.ssd_xin_4);
				else if (ssd < 71f)
					textTips1 = getString(R.string.ssd_xin_5);
				else if (ssd < 76f)
					textTips1 = getString(R.string.ssd_xin_6);
				else if (ssd < 80f)
					textTips1 = getString(R.string.ssd_xin_7);
				else if (ssd < 86f)
					textTips1 = getString(R.string.ssd_xin_8);
				else
					textTips1 = getString(R.string.ssd_xin_9);
			} else {
				if (ssd < 26f)
					textTips1 = getString(R.string.ssd_no_1);
				else if (ssd < 39f)
					textTips1 = getString(R.string.ssd_no_2);
				else if (ssd < 51f)
					textTips1 = getString(R.string.ssd_no_3);
				else if (ssd < 59f)
					textTips1 = getString(R.string.ssd_no_4);
				else if (ssd < 71f)
					textTips1 = getString(R.string.ssd_no_5);
				else if (ssd < 76f)
					textTips1 = getString(R.string.ssd_no_6);
				else if (ssd < 80f)
					textTips1 = getString(R.string.ssd_no_7);
				else if (ssd < 86f)
					textTips1 = getString(R.string.ssd_no_8);
				else
					textTips1 = getString(R.string.ssd_no_9);
			}
			// Resets the screen to the first panel with the new values.
			checkBtn(0);
		} else {
			// Nothing can be shown without weather; the retry goes back to the weather request.
			retryDialog("", new Runnable() {
				@Override
				public void run() {
					getWea();
				}
			});
		}
	}

	/**
	 * Index 0 is temperature/humidity, 1 is AQI and 2 is UV. Each case sets the pressed icon, the
	 * underline, the title and the extra label, then copies that panel's stored score and tip. Any
	 * other index does nothing.
	 */
	private void checkBtn(int i) {
		switch (i) {
		case 0:
			imageShiDu.setImageResource(R.drawable.image_hum_p);
			imageButtonAqi.setImageResource(R.drawable.image_aqi_n);
			imageButtonUV.setImageResource(R.drawable.image_uv_n);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			textViewMedium.setText(textMedium1);
			textViewMedium2.setVisibility(View.GONE);
			textViewSsd.setVisibility(View.VISIBLE);
			textViewScore.setText(textScore1);
			textViewTips.setText(textTips1);
			break;
		case 1:
			imageShiDu.setImageResource(R.drawable.image_hum_n);
			imageButtonAqi.setImageResource(R.drawable.image_aqi_p);
			imageButtonUV.setImageResource(R.drawable.image_uv_n);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.INVISIBLE);
			textViewMedium.setText(textMedium2);
			textViewMedium2.setVisibility(View.VISIBLE);
			textViewSsd.setVisibility(View.GONE);
			textViewScore.setText(textScore2);
			textViewTips.setText(textTips2);
			break;
		case 2:
			imageShiDu.setImageResource(R.drawable.image_hum_n);
			imageButtonAqi.setImageResource(R.drawable.image_aqi_n);
			imageButtonUV.setImageResource(R.drawable.image_uv_p);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.VISIBLE);
			textViewMedium.setText(textMedium3);
			textViewMedium2.setVisibility(View.GONE);
			textViewSsd.setVisibility(View.GONE);
			textViewScore.setText(textScore3);
			textViewTips.setText(textTips3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each clickable region picks the panel index that checkBtn expects.
		switch (v.getId()) {
		case R.id.rl_button1:
			checkBtn(0);
			break;
		case R.id.environmental_aqi:
			checkBtn(1);
			break;
		case R.id.environmental_uv:
			checkBtn(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the AQI panel fields from weather, which calculate has already checked is non-null. An
	 * empty list uses the _no tips, exactly three entries use the _and tips, and any other size
	 * uses the _or tips with a name substitution.
	 */
	private void setAqi() {
		if (weather.getAqi() == null) {
			textMedium22 = "暂无数据";
			textTips2 = "暂无数据";
			textScore2 = "";
		} else {
			if (list.isEmpty()) {
				String aqi = weather.getAqi().getCity().getAqi();
				// A missing or empty AQI leaves textScore2, textMedium22 and textTips2 as they
				// were, which is null on the first run.
				if (aqi != null && !aqi.equals("")) {
					textScore2 = aqi;
					int aqiValue = Integer.parseInt(aqi);
					// Bands have exclusive upper bounds: 50 is in the first band and 51 in the
					// second, and 120 falls in the third. A non-numeric value throws
					// NumberFormatException.
					if (aqiValue < 51) {
						textMedium22 = "优";
						textTips2 = getString(R.string.aqi_1_no);
					} else if (aqiValue < 101) {
						textMedium22 = "良好";
						textTips2 = getString(R.string.aqi_2_no);
					} else if (aqiValue < 151) {
						textMedium22 = "轻度污染";
						textTips2 = getString(R.string.aqi_3_no);
					} else if (aqiValue < 201) {
						textMedium22 = "中度污染";
						textTips2 = getString(R.string.aqi_4_no);
					} else if (aqiValue < 301) {
						textMedium22 = "重度污染";
						textTips2 = getString(R.string.aqi_5_no);
					} else {
						textMedium22 = "严重污染";
						textTips2 = getString(R.string.aqi_6_no);
					}
				}
			} else {
				if (list.size() != 3) {
					boolean feiai = false;
					boolean xiaochuan = false;
					boolean xinxueguan = false;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getName().equals("哮喘")) {
							xiaochuan = true;
						}
						if (list.get(i).getName().equals("心血管疾病")) {
							xinxueguan = true;
						}
						if (list.get(i).getName().equals("肺癌")) {
							feiai = true;
						}
					}
					String aqi = weather.getAqi().getCity().getAqi();
					if (aqi != null && !aqi.equals("")) {
						textScore2 = aqi;
						// The _or tip strings are expected to contain this literal, which is
						// swapped below for the phrase built from the flags.
						String old = "哮喘/肺癌/心血管疾病";
						String xin = "";
						// Pairs are checked before single names, so with all three flags set the
						// first pair wins. If no entry matches any name, xin stays empty and the
						// placeholder is simply removed.
						if (xinxueguan && xiaochuan) {
							xin = "心血管疾病和哮喘";
						} else if (xinxueguan && feiai) {
							xin = "心血管疾病和肺癌";
						} else if (xiaochuan && feiai) {
							xin = "哮喘和肺癌";
						} else if (xinxueguan) {
							xin = "心血管疾病";
						} else if (xiaochuan) {
							xin = "哮喘";
						} else if (feiai) {
							xin = "肺癌";
						}
						int aqiValue = Integer.parseInt(aqi);
						if (aqiValue < 51) {
							textMedium22 = "优";
							textTips2 = getString(R.string.aqi_1_or);
						} else if (aqiValue < 101) {
							textMedium22 = "良好";
							textTips2 = getString(R.string.aqi_2_or);
						} else if (aqiValue < 151) {
							textMedium22 = "轻度污染";
							textTips2 = getString(R.string.aqi_3_or);
						} else if (aqiValue < 201) {
							textMedium22 = "中度污染";
							textTips2 = getString(R.string.aqi_4_or);
						} else if (aqiValue < 301) {
							textMedium22 = "重度污染";
							textTips2 = getString(R.string.aqi_5_or);
						} else {
							textMedium22 = "严重污染";
							textTips2 = getString(R.string.aqi_6_or);
						}
						// replace swaps every occurrence; a tip without the literal is left
						// unchanged.
						textTips2 = textTips2.replace(old, xin);
					}
				} else {
					// Exactly three entries use the _and tips as written, without checking the
					// names.
					String aqi = weather.getAqi().getCity().getAqi();
					if (aqi != null && !aqi.equals("")) {
						textScore2 = aqi;
						int aqiValue = Integer.parseInt(aqi);
						if (aqiValue < 51) {
							textMedium22 = "优";
							textTips2 = getString(R.string.aqi_1_and);
						} else if (aqiValue < 101) {
							textMedium22 = "良好";
							textTips2 = getString(R.string.aqi_2_and);
						} else if (aqiValue < 151) {
							textMedium22 = "轻度污染";
							textTips2 = getString(R.string.aqi_3_and);
						} else if (aqiValue < 201) {
							textMedium22 = "中度污染";
							textTips2 = getString(R.string.aqi_4_and);
						} else if (aqiValue < 301) {
							textMedium22 = "重度污染";
							textTips2 = getString(R.string.aqi_5_and);
						} else {
							textMedium22 = "严重污染";
							textTips2 = getString(R.string.aqi_6_and);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only after weather has been parsed. Every outcome except a login error ends in
	 * calculate, so the panels are filled even when the list cannot be loaded.
	 */
	private void getMyHighRiskDisease() {
		String entity = NetworkPackageUtils.generateGetMyHighRiskDisease(this);
		Global.get(this, "/fudisease!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Dismisses the dialog shown in initLocation or by the retry below.
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					if (data.isSuccess()) {
						try {
							// The result field is itself a JSON string holding a list array, and
							// Gson maps each element to HighRisk.
							JSONObject object = new JSONObject(data.getResult());
							JSONArray array = object.getJSONArray("list");
							// Each response holds the whole list, so it replaces what an earlier
							// request (before a retry) put there.
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								list.add(new Gson().fromJson(array.getString(i), HighRisk.class));
							}
							calculate();
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed result is handled as a failed request: calculate with
							// the current list, then offer a retry.
							onFailure(statusCode);
						}
					} else if (data.getCode() == 8769) {
						calculate();
					} else {
						calculate();
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// On this path calculate is not called, so the panels keep the text they
					// already had.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				// Fills the panels with whatever list holds, which is empty on the first run,
				// before offering the retry.
				calculate();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getLoadingDialog().show();
						getMyHighRiskDisease();
					}
				});
			}
		});
	}

	/**
	 * Sends cityName and a key parameter to the HeWeather endpoint; the disease request starts
	 * only after a successful parse.
	 */
	private void getWea() {
		RequestParams params = new RequestParams();
		params.put("city", cityName);
		params.put("key", "YOUR_HEWEATHER_KEY");
		Global.getWeather(this, "https://api.heweather.com/x3/weather", params, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					System.out.println(response);
					// The weather payload is the first element of the array under this literal
					// key. A parse error offers the same retry as a failed request.
					weather = new Gson().fromJson(response.getJSONArray("HeWeather data service 3.0").getString(0),
							HeWeather.class);
					getMyHighRiskDisease();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode);
				}

			}
			
			@Override
			public void onFailure(int statusCode) {
				// The retry calls getWea again with the same cityName.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getWea();
					}
				});
			}
		});
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs for each location result, and with a scan span of 0 that is once per start.
			String cs = location.getCity();
			if (cs == null) {
				// A failed location (no permission or no network) has no city; retry locates again.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						// Stopping before starting again requests a fresh single fix with the same
						// options.
						mLocationClient.stop();
						mLocationClient.start();
					}
				});
				return;
			}
			cityName = cs;
			// Removes one trailing suffix character, but only from names longer than two
			// characters, so a two-character name keeps its suffix and a four-character name
			// ending in a listed suffix becomes three characters.
			if (cs.length() > 2 && (cs.endsWith("市") || cs.endsWith("区") || cs.endsWith("县") || cs.endsWith("镇"))) {
				cityName = cs.substring(0, cs.length() - 1);
			}
			// The trimmed name is shown on screen and then used for the weather request.
			textViewCity.setText(cityName);
			getWea();
		}
	}
}
