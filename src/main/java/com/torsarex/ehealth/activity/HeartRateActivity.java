/*
 * Shows one day's resting heart rate and a line chart of recent resting rates that it requests
 * from a remote API. actionStart passes a Trends object; onCreate styles the chart first, then
 * initData shows the date and rate from that object and sends the history request. The Retrofit
 * callback puts up to seven non-empty resting_heartrate values and their dates into two parallel
 * lists. initChartData then plots these lists, and getJawboneHeart sends the same lists on through
 * Global.get. A failed request either offers a retry or sends the user back to MainActivity to log
 * in again.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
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
import java.util.Collections;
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
 * 心率 
 */
public class HeartRateActivity extends BaseActivity{

    private TextView textViewBPM;
    private TextView textViewDate;
    private LineChart mChart;
    /**
     * Resting heart rates, kept index-aligned with heartRateTimeList: the success callback adds an
     * item's value and its date together, and initChartData reverses both lists.
     */
    private ArrayList<Float> heartRateList = new ArrayList<Float>();
    
    /**
     * Item dates as whole-number strings such as "20150312", which initChartData parses with the
     * yyyyMMdd pattern.
     */
    private ArrayList<String> heartRateTimeList = new ArrayList<String>();
    
    /**
     * initData reads the object back with getSerializableExtra under the same "trends" key, so the
     * key must match in both places.
     */
    public static void actionStart(Context context, Trends trends) {
        Intent intent = new Intent(context, HeartRateActivity.class);
        intent.putExtra("trends", trends);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        
        getWindow().setBackgroundDrawable(null);
        
        initToolbar("心率", true);
        
        // The chart is configured before initData sends the request, so the callback's
        // initChartData always finds mChart set up.
        initView();
    }
    
    private void initView() {
        textViewBPM = (TextView) findViewById(R.id.textview_rate_bpm);
        textViewDate = (TextView) findViewById(R.id.textview_rate_date);
        
        initChart();
        
        initData();
    }
    
    private void initData() {
        Trends trends = (Trends)getIntent().getSerializableExtra("trends");
        
        Date date;
        try {
            // Trends dates are expected as yyyyMMdd, so "20150312" is shown as "2015年03月12日"; if
            // parsing fails, the date view keeps its layout text and the method goes on.
            date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(trends.getDate());
            textViewDate.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // Appending "" turns the rate into text whatever its type, so setText gets a String and
        // not a resource id.
        textViewBPM.setText(trends.getRhr() + "");
        
        // The dialog is dismissed at the start of both success and failure in
        // genericCallbackListener.
        getLoadingDialog().show();
        ApiManager.getRestApiInterface().getHeartRate("v.1.1", getHeartRateRequestParams(),
                genericCallbackListener);
    }
    
    /**
     * Static and rebuilt on every call, so each retry Runnable sends a page_token taken from the
     * current time; limit caps the reply at 20 items.
     */
    private static HashMap<String, Object> getHeartRateRequestParams() {
        HashMap<String, Object> queryHashMap = new HashMap<String, Object>();
        queryHashMap.put("limit", 20);
        queryHashMap.put("page_token", Calendar.getInstance().getTimeInMillis());
        return queryHashMap;
    }
    
    private void initChart() {
        mChart = (LineChart) findViewById(R.id.heart_linechart);
        mChart.setDescription("");

        mChart.setMaxVisibleValueCount(4);

        mChart.setPinchZoom(true);

        mChart.setDrawGridBackground(false);

        mChart.setHighlightEnabled(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // set the marker to the chart
        mChart.setMarkerView(mv);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setForm(Legend.LegendForm.CIRCLE);
        // A form size of zero, together with the empty dataset label, means the legend draws no
        // visible marker.
        l.setFormSize(0f);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setAvoidFirstLastClipping(false);
        xl.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        leftAxis.setLabelCount(7, false);
        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis shows labels, formatted by LargeValueFormatter with 30% head room
        // above the highest point.
        rightAxis.setEnabled(false);
    }
    
    /**
     * Must run after the callback fills both lists; reversing them together keeps them aligned,
     * e.g. dates [12, 11, 10] become [10, 11, 12].
     */
    private void initChartData() {
        //因为返回是后一天在前
        Collections.reverse(heartRateTimeList);
        Collections.reverse(heartRateList);
        
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < heartRateTimeList.size(); i++) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date date = dateFormat.parse(heartRateTimeList.get(i));
                
                // Only the first label carries the month: dates 20150310, 20150311, 20150312 give
                // "03月10日", "11", "12".
                if (i == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    xVals.add(sdf.format(date));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
                    xVals.add(sdf.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < heartRateList.size(); i++) {
            float value = heartRateList.get(i);
            // The x index is the list position, so value i sits under the label xVals[i].
            yVals1.add(new Entry(value, i));
        }
        
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "");
        set1.setDrawCircles(true);
        set1.setCircleColor(getResources().getColor(R.color.global_color));
        set1.setCircleColorHole(getResources().getColor(R.color.global_color));
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setColor(getResources().getColor(R.color.global_color));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // set data
        mChart.setData(data);
        // Forces a redraw so the new data appears at once.
        mChart.invalidate();
    }
    
    /**
     * Shared by the first request and by both retry paths, so every response is parsed into the
     * same two lists.
     */
    private retrofit.Callback<Object> genericCallbackListener = new retrofit.Callback<Object>() {
        @Override
        public void success(Object object, Response response) {
            getLoadingDialog().dismiss();
            JSONObject jsonObject;
            Gson gson = new Gson();
            // Gson turns the untyped response object back into JSON text so that org.json can walk
            // data.items.
            String json = gson.toJson(object,LinkedHashMap.class);
            
            try {
                jsonObject = new JSONObject(json); 
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("items");

                DecimalFormat decimalFormat=new DecimalFormat("##0");// 格式化小数
                for(int i = 0; i < jsonArray.length(); i++) {
                    // Items without a rate are skipped, so more than seven items may be read
                    // before seven values are collected, out of the 20 requested.
                    if (heartRateList.size() == 7) {
                        break;
                    }
                    jsonObject = jsonArray.getJSONObject(i);
                    // optString returns "" when the key is absent, so such items add nothing to
                    // either list.
                    if (!jsonObject.optString("resting_heartrate").equals("")) {
                        heartRateList.add((float) jsonObject.getInt("resting_heartrate"));
                        // Numbers in the untyped object come back as doubles, so a date such as
                        // 2.0150312E7 is printed with no decimals as "20150312".
                        String s = decimalFormat.format(jsonObject.getDouble("date"));//返回的是String类型
                        heartRateTimeList.add(s);
                    }
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // Runs even after a JSONException and uses whatever entries were collected before the
            // error.
            initChartData();
            getJawboneHeart();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            getLoadingDialog().dismiss();

            // A handshake timeout offers a retry; the Runnable shows the loading dialog again and
            // sends the same request with this same callback.
            if ("SSL handshake timed out".equals(retrofitError.getMessage())) {
                retryDialog(R.string.wangluoshibai, new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog().show();
                        ApiManager.getRestApiInterface().getHeartRate(
                                "v.1.1", getHeartRateRequestParams(),
                                genericCallbackListener);
                    }
                });
            } else if (retrofitError.getResponse() != null
                    && retrofitError.getResponse().getReason() != null
                    && !retrofitError.getResponse().getReason()
                            .equals("Unauthorized")) {
                // Any other error whose HTTP response has a reason other than "Unauthorized" also
                // offers a retry.
                retryDialog(R.string.wangluoshibai, new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog().show();
                        ApiManager.getRestApiInterface().getHeartRate(
                                "v.1.1", getHeartRateRequestParams(),
                                genericCallbackListener);
                    }
                });
            } else {
                // Reached on Unauthorized, on a response with no reason, or on an error with no
                // response at all; the user is asked to log in again.
                Util.Toast(mContext, "您的Jawbone账户在别处登录或登录超时，请重新登录");
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("jawbone", true);
                // CLEAR_TOP removes any activities above an existing MainActivity, and the
                // "jawbone" extra tells it why it was opened.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    };
    
    /**
     * Called only after the chart has been drawn; both handlers are empty, so the outcome of this
     * upload does not change the screen.
     */
    private void getJawboneHeart() {
        String params = NetworkPackageUtils.generateJawboneHeart(mContext, heartRateList, heartRateTimeList);
        Global.get(mContext, Global.ACTION_Jawbone, params,
                new MyJsonHttpResponseHandler() {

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
