/*
 * Loads Jawbone sleep data in two chained requests and shows it as text totals plus a stacked bar
 * chart. initView shows the loading dialog and requests today's events; that callback merges all
 * of today's items into one SleepEvent, fills the text views, and then requests history, whose
 * callback merges up to 7 dates into sleepList, draws the chart and uploads sleepList through
 * Global.get. Both failure paths either offer a retry of the same request or send the user to
 * MainActivity to log in again. onValueSelected reads sleepList by chart x-index, so the chart
 * entries and the list must stay in the same order.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.SleepEvent;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.MyMarkerView;
import com.torsarex.jawbone.api.ApiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the chart's value-selected listener so tapping a bar segment updates the
 * marker text.
 */
public class SleepActivity extends BaseActivity implements OnChartValueSelectedListener {
	
	private TextView textViewDate;
	private TextView textViewPercent;
	private TextView textViewTime;
	private TextView textViewSound;
	private TextView textViewLight;
	private TextView textViewRem;
	private TextView textViewAwakenings;
	private BarChart mChart;
	private MyMarkerView mv;
	/**
	 * Shared by the history callback, initChartData, onValueSelected and getJawboneSleep; its
	 * index is the bar's x-index.
	 */
	private ArrayList<SleepEvent> sleepList = new ArrayList<>();
	
	/**
	 * The percent is read back in initView with a default of 0.
	 */
	public static void actionStart(Context context, int percent) {
		Intent i = new Intent(context, SleepActivity.class);
        i.putExtra("percent", percent);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep);
		// 去掉窗口背景
        getWindow().setBackgroundDrawable(null);
		initToolbar("睡眠", true);
		initView();
	}
	
	
	private void initView() {
        textViewDate = (TextView) this.findViewById(R.id.textview_sleep_date);
        textViewTime = (TextView) this.findViewById(R.id.textview_sleep_time);
        textViewPercent = (TextView) this.findViewById(R.id.textview_sleep_percent);
        textViewSound = (TextView) this.findViewById(R.id.textview_sound_time);
        textViewLight = (TextView) this.findViewById(R.id.textview_light_time);
        textViewRem = (TextView) this.findViewById(R.id.textview_rem_time);
        textViewAwakenings = (TextView) this.findViewById(R.id.textview_awakenings);
        // Shows the passed percent, or "0%" if the extra is missing.
        textViewPercent.setText(getIntent().getIntExtra("percent", 0) + "%");
        initChart();
        // The dialog is dismissed only in a failure callback or in the history callback, not after
        // today's data arrives.
        getLoadingDialog().show();
        initData(true);
    }
	
	private void initChart() {
		mChart = (BarChart) findViewById(R.id.sleep_barchart);
        mv = new MyMarkerView(this, R.layout.custom_marker_view, "sleep");

        mChart.setDescription("");
        
        // A limit of 0 keeps the chart from drawing value labels on the bars.
        mChart.setMaxVisibleValueCount(0);

        mChart.setPinchZoom(true);

        mChart.setDrawGridBackground(false);

        mChart.setHighlightEnabled(false);

        // set the marker to the chart
        mChart.setMarkerView(mv);

        // add a value-selected listener to the bar chart
        mChart.setOnChartValueSelectedListener(this);

        // configure the legend
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        // Zero text and form sizes leave the legend with nothing visible.
        l.setTextSize(0f);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(0f);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setAvoidFirstLastClipping(false);
        xl.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        // Keeps 30% of the axis range free above the tallest bar.
        leftAxis.setSpaceTop(30f);
        leftAxis.setLabelCount(7, false);
        
        mChart.getAxisRight().setEnabled(false);
	}
	
	private void initData(boolean day) {
    	// 请求当天数据
    	if (day) {
    		ApiManager.getRestApiInterface().getSleepEventsList("v.1.1", getSleepEventsListRequestParams(day), new retrofit.Callback<Object>() {
    			@Override
    			public void success(Object object, Response content) {
                	// The untyped response body is turned back into JSON text so org.json can walk
                	// data.items.
                	String json = new Gson().toJson(object, LinkedHashMap.class);
                	try {
    					JSONArray array = new JSONObject(json).getJSONObject("data").getJSONArray("items");
    					if (array.length() != 0) {
    						SleepEvent sleep = null;
    						for (int i = 0; i < array.length(); i++) {
    							// The first item becomes the base object and supplies the date;
    							// each later item's details are combined into it.
    							if (sleep == null) {
    								sleep = new Gson().fromJson(array.getString(i), SleepEvent.class);
    							} else {
                                    sleep.getDetails().combine(new Gson().fromJson(array.getString(i), SleepEvent.class).getDetails());
    							}
    						}
    						try {
								// The API date is in yyyyMMdd form and is shown with Chinese year,
								// month and day markers; a parse failure leaves the date text
								// unchanged.
								Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(sleep.getDate());
								textViewDate.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date));
							} catch (ParseException e) {
								e.printStackTrace();
							}
    						// The total counts light, REM and deep sleep only; awakenings are
    						// shown separately as a count.
    						textViewTime.setText(Util.formatTime(sleep.getDetails().getLight() + sleep.getDetails().getRem() + sleep.getDetails().getSound()));
    						textViewSound.setText(Util.formatTime(sleep.getDetails().getSound()));
    						textViewLight.setText(Util.formatTime(sleep.getDetails().getLight()));
    						textViewRem.setText(Util.formatTime(sleep.getDetails().getRem()));
    						textViewAwakenings.setText(sleep.getDetails().getAwakenings() + "次");
    					}
                    	// 请求历史数据
                		initData(false);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}

    			@Override
    			public void failure(RetrofitError error) {
    				getLoadingDialog().dismiss();
    				// A failure caused by a handshake timeout, or by any HTTP reason other than
    				// "Unauthorized", offers a retry. Anything else, including "Unauthorized" or
    				// having no response, sends the user back to MainActivity to log in to Jawbone
    				// again.
    				if ("SSL handshake timed out".equals(error.getMessage())) {
                    	retryDialog(R.string.wangluoshibai, new Runnable() {
                            @Override
                            public void run() {
                            	initData(true);
                            }
                        });
                    } else if (error.getResponse() != null && error.getResponse().getReason() != null
                            && !error.getResponse().getReason().equals("Unauthorized")) {
                    	retryDialog(R.string.wangluoshibai, new Runnable() {
                            @Override
                            public void run() {
                            	initData(true);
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
    		});
    	// 请求历史数据
    	} else {
    		// History results go to genericCallbackListener, which builds the chart.
    		ApiManager.getRestApiInterface().getSleepEventsList("v.1.1", getSleepEventsListRequestParams(day), genericCallbackListener);
    	}
    }

    /**
     * Puts together query string parameters for this api request.
     */
    private static HashMap<String, Object> getSleepEventsListRequestParams(boolean day) {
        HashMap<String, Object> queryHashMap = new HashMap<String, Object>();
        if (day) {
        	// Today's date in yyyyMMdd form, formatted with Locale.US digits.
        	queryHashMap.put("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        } else {
            // History asks for up to 30 items, starting from a page token set to the current time
            // in milliseconds.
            queryHashMap.put("limit", 30);
            queryHashMap.put("page_token", Calendar.getInstance().getTimeInMillis());
        }
        return queryHashMap;
    }
    
    private retrofit.Callback<Object> genericCallbackListener = new retrofit.Callback<Object>() {
        @Override
        public void success(Object object, Response content) {
        	getLoadingDialog().dismiss();
        	String json = new Gson().toJson(object, LinkedHashMap.class);
        	try {
				JSONArray array = new JSONObject(json).getJSONObject("data").getJSONArray("items");
				// 按接口返回顺序添加历史数据，最多7天
				for (int i = 0; i < array.length(); i++) {
					// At most 7 chart entries are kept: the loop stops at an item that would start
					// an 8th. Consecutive items with the same date are merged into the previous
					// entry, so the 7 are distinct only when dates arrive grouped. sleepList is
					// never cleared, so a retried request appends to whatever is already there.
					SleepEvent sleep = new Gson().fromJson(array.getString(i), SleepEvent.class);
					if (sleepList.size() == 7 && !sleep.getDate().equals(sleepList.get(6).getDate())) break;
					// 当数组中没有数据时，直接添加
					if (sleepList.size() == 0)
						sleepList.add(sleep);
					// 与上一条日期相同的数据合并到上一条
					else if (sleep.getDate().equals(sleepList.get(sleepList.size() - 1).getDate()))
						sleepList.get(sleepList.size() - 1).getDetails().combine(sleep.getDetails());
					else
						sleepList.add(sleep);
				}
				// The chart is drawn first; getJawboneSleep then sends the merged list.
				initChartData();
                getJawboneSleep();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        @Override
        public void failure(RetrofitError error) {
			getLoadingDialog().dismiss();
			// Same retry-or-relogin rules as today's request, but a retry repeats the history
			// request.
			if ("SSL handshake timed out".equals(error.getMessage())) {
            	retryDialog(R.string.wangluoshibai, new Runnable() {
                    @Override
                    public void run() {
                    	initData(false);
                    }
                });
            } else if (error.getResponse() != null && error.getResponse().getReason() != null
                    && !error.getResponse().getReason().equals("Unauthorized")) {
            	retryDialog(R.string.wangluoshibai, new Runnable() {
                    @Override
                    public void run() {
                    	initData(false);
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
    };
    
    private void initChartData() {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < sleepList.size(); i++) {
			try {
				Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(sleepList.get(i).getDate());
				// Only the first label includes the month; later labels show the day alone.
				if (i == 0) {
					xVals.add(new SimpleDateFormat("M月d日", Locale.getDefault()).format(date));
				} else {
					xVals.add(new SimpleDateFormat("d日", Locale.getDefault()).format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < sleepList.size(); i++) {
			// Each duration is divided by 60 twice, so a value of 5400 gives a segment 1.5 units
			// tall.
			float sound = sleepList.get(i).getDetails().getSound() / 60f / 60f;
			float light = sleepList.get(i).getDetails().getLight() / 60f / 60f;
			float rem = sleepList.get(i).getDetails().getRem() / 60f / 60f;
			// Segment order is deep, light and then REM; the colors on the data set and the stack
			// indices in onValueSelected rely on this order.
			yVals1.add(new BarEntry(new float[] { sound, light, rem}, i));
		}
		
		BarDataSet set1;
		
		set1 = new BarDataSet(yVals1, "");
        set1.setColors(new int[]{getResources().getColor(R.color.global_sleep), getResources().getColor(R.color.global_sleep_light), getResources().getColor(R.color.global_sleep_rem)});
        set1.setStackLabels(new String[] {"", "", ""});

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);

		mChart.setData(data);
		mChart.invalidate();
	}

	@Override
	public void onNothingSelected() {
		
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// Stack index 0, 1 and 2 map to deep, light and REM; the marker text and highlight color
		// follow the tapped segment.
		if (h.getStackIndex() == 0) {
            mv.setText("深度睡眠：" + Util.formatTime(sleepList.get(e.getXIndex()).getDetails().getSound()));
            mChart.getData().getDataSets().get(0).setHighLightColor(getResources().getColor(R.color.global_sleep));
        } else if (h.getStackIndex() == 1) {
            mv.setText("轻度睡眠：" + Util.formatTime(sleepList.get(e.getXIndex()).getDetails().getLight()));
            mChart.getData().getDataSets().get(0).setHighLightColor(getResources().getColor(R.color.global_sleep_light));
        } else {
            mv.setText("快速眼动睡眠：" + Util.formatTime(sleepList.get(e.getXIndex()).getDetails().getRem()));
            mChart.getData().getDataSets().get(0).setHighLightColor(getResources().getColor(R.color.global_sleep_rem));
        }
		
	}
	
	private void getJawboneSleep() {
        // Serializes the merged sleepList into request parameters; both response handlers are
        // empty, so the result of this upload is ignored.
        String params = NetworkPackageUtils.generateJawboneSleep(mContext, sleepList);
        Global.get(mContext, Global.ACTION_Jawbone, params, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
			}

			@Override
			public void onFailure(int statusCode) {
				
			}
        });
    }
}
