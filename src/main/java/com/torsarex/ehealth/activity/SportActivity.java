/*
 * Shows one day's activity summary passed in by the caller, plus a bar chart of daily step counts
 * for a month picked from a spinner. actionStart packs a Trends object and a trimmed percentage
 * into the Intent, and initView reads them back to fill the text fields. Each spinner selection
 * calls initData, which requests that month's move events between epoch-second bounds built by
 * getMoveEventsListRequestParams. The success callback rebuilds sportList and the chart from the
 * response. After the first successful load it also sends the events on through Global.get. The
 * moveUploadPending flag makes sure that send happens once per activity instance.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.SportEvent;
import com.torsarex.ehealth.bean.Trends;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.MyMarkerView;
import com.torsarex.jawbone.api.ApiManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SportActivity extends BaseActivity {

	private TextView textViewDate, textViewStep, textViewDistance,
			textViewPercent, textViewTime, textViewCalories;
	private BarChart mChart;
	private ArrayList<String> list = new ArrayList<String>();
	private Spinner mSpinner;
	private ArrayList<SportEvent> sportList = new ArrayList<SportEvent>();
	/**
	 * Starts true and is cleared by getJawboneMove, so only the first successful month load is
	 * forwarded.
	 */
	private boolean moveUploadPending = true;
	
	public static void actionStart(Context context, Trends t, String percent) {
		Intent intent = new Intent(context, SportActivity.class);
		intent.putExtra("trends", t);
		// Keeps the text up to and including the first "%", e.g. "85% of goal" becomes "85%";
		// without a "%" indexOf is -1 and the extra is an empty string.
		intent.putExtra("percent",
				percent.substring(0, percent.indexOf("%") + 1));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		getWindow().setBackgroundDrawable(null);
		initToolbar("运动", true);
		initView();
	}

	private void initView() {
		textViewDate = (TextView) findViewById(R.id.textview_sport_date);
		textViewStep = (TextView) findViewById(R.id.textview_sport_step);
		textViewDistance = (TextView) findViewById(R.id.textview_sport_distance);
		textViewPercent = (TextView) findViewById(R.id.textview_sport_percent);
		textViewTime = (TextView) findViewById(R.id.textview_sport_time);
		textViewCalories = (TextView) findViewById(R.id.textview_sport_calorie);
		initChart();
		initSpinner();

		// The summary fields are filled only when the caller supplied a Trends extra; otherwise
		// they keep their layout defaults.
		Trends t = (Trends) getIntent().getSerializableExtra("trends");
		if (t != null) {
			Date date = null;
			try {
				// The Trends date is a compact yyyyMMdd string; if it fails to parse the date
				// label is simply left unset.
				date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
						.parse(t.getDate());
				textViewDate.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale
						.getDefault()).format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			textViewStep.setText(DecimalFormat.getNumberInstance().format(
					t.getM_steps()));

			// Distances over 1000 metres are shown in kilometres, e.g. 1500 becomes "1.5千米", while
			// exactly 1000 stays "1000米".
			if (t.getM_distance() > 1000) {
				textViewDistance.setText(t.getM_distance() / 1000.0 + "千米");
			} else {
				textViewDistance.setText(t.getM_distance() + "米");
			}

			textViewPercent.setText(getIntent().getStringExtra("percent"));
			textViewTime.setText(Util.formatTime(t.getM_active_time()));
			// Rounds to two decimals before appending the unit, e.g. 123.456 becomes 123.46.
			textViewCalories.setText((Math.round(t.getM_calories() * 100.0) / 100.0)+"卡路里");
		}
	}

	private void initChart() {
		mChart = (BarChart) findViewById(R.id.sport_barchart);
		mChart.setDescription("");

		// Value labels are drawn on bars only while at most 10 values are visible.
		mChart.setMaxVisibleValueCount(10);
		mChart.setPinchZoom(true);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightEnabled(false);

		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view,
				"sport");
		mChart.setMarkerView(mv);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		// Text and form size of zero keep the single unnamed dataset's legend effectively
		// invisible.
		l.setTextSize(0f);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(0f);
		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setSpaceBetweenLabels(0);
		xl.setAvoidFirstLastClipping(false);
		xl.setDrawGridLines(false);
		YAxis leftAxis = mChart.getAxisLeft();
		// LargeValueFormatter shortens large step counts on the left axis; the right axis is
		// turned off below, so this is the only value axis.
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(false);
		leftAxis.setSpaceTop(30f);
		leftAxis.setLabelCount(7, false);
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	private void initSpinner() {
		mSpinner = (Spinner) findViewById(R.id.sport_spinner);
		Calendar cal = Calendar.getInstance();
		// Lists months from the current one down to January, e.g. in March it gives
		// "3月","2月","1月", so position 0 is always the current month.
		for (int i = (cal.get(Calendar.MONTH) + 1); i > 0; i--) {
			list.add(i + "月");
		}
		ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		spnAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spnAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the label back into a month number by removing the suffix, e.g. "3月"
				// becomes 3. Android spinners report their initial selection after layout, which
				// is what triggers the first load.
				String s = list.get(position).replace("月", "");
				initData(Integer.parseInt(s));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * The loading dialog shown here is dismissed by whichever callback of genericCallbackListener
	 * runs.
	 */
	private void initData(int month) {
		getLoadingDialog().show();
		ApiManager
				.getRestApiInterface()
				.getMoveEventsList(
						"v.1.1",
						getMoveEventsListRequestParams(month),
						genericCallbackListener);
	}
	
	private Callback<Object> genericCallbackListener = new Callback<Object>() {

		@Override
		public void success(Object responseItem, Response response) {
			getLoadingDialog().dismiss();
			// Old events and chart data are dropped before parsing, so a month switch never mixes
			// data from two months.
			sportList.clear();
			mChart.clear();
			// Retrofit hands back a Gson tree map, so it is serialised back to JSON text to reach
			// data.items through org.json; each item is then deserialised into a SportEvent.
			String jsonString = new Gson().toJson(responseItem, LinkedTreeMap.class);
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray items = json.getJSONObject("data").getJSONArray(
					      "items");
				for(int i = 0;i<items.length();i++){
					SportEvent se=new Gson().fromJson(items.getString(i), SportEvent.class);
					sportList.add(se);
				}
				initChartData();
				// The upload needs the parsed sportList, so it runs only after the chart data is
				// built.
				if (moveUploadPending){
					getJawboneMove();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			getLoadingDialog().dismiss();
			// A timed-out SSL handshake offers a retry for the month currently selected in the
			// spinner.
			if ("SSL handshake timed out".equals(retrofitError.getMessage())) {
				retryDialog(R.string.wangluoshibai, new Runnable() {						
					@Override
					public void run() {
						String s = list.get(
								mSpinner.getSelectedItemPosition()).replace("月",
								"");
						initData(Integer.parseInt(s));					
					}
				});
			} else {
				// Any other response with a reason other than "Unauthorized" also gets a retry. If
				// there is no response, no reason, or the reason is "Unauthorized", the user is
				// sent back to MainActivity with a "jawbone" flag to log in again.
				if (retrofitError != null
						&& retrofitError.getResponse() != null
						&& retrofitError.getResponse().getReason() != null
						&& !retrofitError.getResponse().getReason()
								.equals("Unauthorized")) {

					retryDialog(R.string.wangluoshibai, new Runnable() {						
						@Override
						public void run() {
							String s = list.get(
									mSpinner.getSelectedItemPosition()).replace("月",
									"");
							initData(Integer.parseInt(s));								
						}						
					});
				} else {
					Util.Toast(mContext, "您的Jawbone账户在别处登录或登录超时，请重新登录");

					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("jawbone", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	};

	private void initChartData() {
		// With more than 14 days of data the chart is held at 2x horizontal zoom or more, so bars
		// stay wide enough and the user scrolls.
		if (sportList.size() > 14) {
			mChart.setScaleMinima(2f, 1f);
		} else {
			mChart.setScaleMinima(1f, 1f);
		}

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		// Bar x-positions are list indices, and each label is the event date's day of month, e.g.
		// a yyyyMMdd date ending in 07 gets "7日".
		for (int i = 0; i < sportList.size(); i++) {
			try {
				Date date = new SimpleDateFormat("yyyyMMdd", Locale
						.getDefault()).parse(sportList.get(i).getDate());
				xVals.add(new SimpleDateFormat("d日", Locale.getDefault())
						.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			float step = sportList.get(i).getDetails().getSteps();
			yVals1.add(new BarEntry(step, i));
		}

		// create a dataset
		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setColor(getResources().getColor(R.color.global_color));
		set1.setHighLightColor(getResources().getColor(R.color.global_color));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);

		mChart.setData(data);
		mChart.invalidate();
	}
	
	
	private HashMap<String, Integer> getMoveEventsListRequestParams(int month) {
		HashMap<String, Integer> q = new HashMap<String, Integer>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
				Locale.getDefault());
		String begin_time, end_time;
		String[] t = getFirstday_Lastday_Month(month);
		begin_time = t[0];
		end_time = t[1];
		try {
			// Times are converted to whole seconds since the epoch and cast to int. If parsing
			// fails the map lacks that key and the request goes out without it.
			q.put("start_time", (int) (sdf.parse(begin_time).getTime() / 1000));
			q.put("end_time", (int) (sdf.parse(end_time).getTime() / 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return q;
	}

	/**
	 * Returns a two-element array of the first and last moments of the given month in the current
	 * year, e.g. month 2 gives "YYYY-02-01 00:00:00" and "YYYY-02-28 23:59:59" (29 in a leap
	 * year).
	 */
	private String[] getFirstday_Lastday_Month(int month) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-", Locale
				.getDefault());
		StringBuffer buffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month - 1);
		// Both fields are set before getTime() computes, so a current day of 31 cannot roll the
		// chosen month forward; getActualMaximum then gives that month's length.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		Date theDate = calendar.getTime();
		String day_first = df.format(theDate);
		buffer.append(day_first).append("01 00:00:00");

		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		String day_last = df.format(theDate);
		buffer.append(",").append(day_last).append(lastDay)
				.append(" 23:59:59");

		// The pieces are joined with a comma only so that split can return them as two strings.
		return buffer.toString().split(",");
	}
	
	private void getJawboneMove() {
		// Cleared before sending, so later month changes do not repeat the upload whatever the
		// outcome.
		moveUploadPending = false;
		String params = NetworkPackageUtils.generateJawboneMove(mContext, sportList);
		// Both handlers are empty, so the result of this request does not affect the screen.
		Global.get(mContext, Global.ACTION_Jawbone, params, new MyJsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

			}
			
			@Override
			public void onFailure(int statusCode) {
				
			}

		});
	}
}
