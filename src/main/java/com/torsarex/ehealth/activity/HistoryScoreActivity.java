/*
 * Shows the user's health score history as two line charts, one over at most 30 records and one
 * over at most 365, each with the average score written to its own text view. onCreate sets up the
 * layout and styles both charts, then requests the history from the server. On success, the "list"
 * array in the result is parsed into HistoryScore beans and added to the shared list field.
 * initChartData then fills each chart from the head of that list. On a network failure a retry
 * dialog issues the same request again.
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
import com.torsarex.ehealth.bean.HistoryScore;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.MyMarkerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScoreActivity extends BaseActivity {
    /**
     * Both charts are filled from the same list, differing only in how many leading records they
     * take.
     */
    private LineChart monthChart,yearChart;
    private TextView monthText,yearText;
    /**
     * Records are kept in the order the server returned them, and initChartData always reads from
     * index 0.
     */
    private List<HistoryScore> list = new ArrayList<>();

    /**
     * The screen needs no extras because it loads all of its data itself.
     */
    public static void actionStart(Context context){
        Intent i = new Intent(context,HistoryScoreActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_score);
        initToolbar("历史得分",true);
        initView();
        getHealthScoreHistory();
    }

    private void initView(){
        monthChart = (LineChart) findViewById(R.id.history_linechart_month);
        initLineChart(monthChart);
        yearChart = (LineChart ) findViewById(R.id.history_linechart_year);
        initLineChart(yearChart);
        monthText = (TextView) findViewById(R.id.txt_average_month);
        yearText = (TextView) findViewById(R.id.txt_average_year);
    }

    private void initLineChart(LineChart linechart) {
        linechart.setDescription("");
        // Per MPAndroidChart, value labels are drawn on the points only when fewer entries than
        // this are visible.
        linechart.setMaxVisibleValueCount(4);
        linechart.setPinchZoom(true);
        linechart.setDrawGridBackground(false);
        linechart.setHighlightEnabled(false);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        linechart.setMarkerView(mv);

        Legend l = linechart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(0f);

        XAxis xl = linechart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setAvoidFirstLastClipping(false);
        xl.setDrawGridLines(false);

        YAxis leftAxis = linechart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        // Asks for seven labels on the left axis without forcing the exact count.
        leftAxis.setLabelCount(7, false);
        leftAxis.setDrawAxisLine(false);
        YAxis rightAxis = linechart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Plots the first n = min(scope, list.size()) records, using the index as the x position and
     * the score as the y value. The first x label shows month and day, and later labels show only
     * the day. For example, five stored records on the month chart give n = 5, one full date label
     * followed by four day numbers.
     */
    private void initChartData(LineChart lineChart,int scope) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        float sum = 0;
        for (int i = 0; i < (scope < list.size() ? scope :list.size()) ; i++) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = format.parse(list.get(i).getDate());
                if (i == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    xVals.add(sdf.format(date));
                } else {
                    xVals.add(new SimpleDateFormat("dd", (Locale.getDefault())).format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Scores reach this point only after Util.isNumber accepted them in
            // getHealthScoreHistory, since that is the only place the list grows.
            float value = Float.parseFloat(list.get(i).getScore());
            yVals1.add(new Entry(value, i));
            sum += value;
        }
        TextView textView;
        // Only a scope of exactly 30 writes to the month text; any other scope writes to the year
        // text.
        if (scope ==  30){
            textView =monthText;
        }else {
            textView = yearText;
        }
        // The minimum zoom grows with the number of points so that labels stay readable. For
        // example, 100 records on the year chart give n = 100 > 60, so 3x; 30 on the month chart
        // give 2x; 14 or fewer give 1x.
        if((scope < list.size() ? scope :list.size()) >60){
            lineChart.setScaleMinima(3f, 1f);
        }else if((scope < list.size() ? scope :list.size()) >14){
            lineChart.setScaleMinima(2f, 1f);
        }else {
            lineChart.setScaleMinima(1f, 1f);
        }
        // The divisor is the same n as the loop count. With an empty list this is 0f/0, which is
        // NaN; Math.round turns NaN into 0, so the text shows 0.0.
        float score = sum/(scope >= list.size() ? list.size() : scope);
        // Rounds to two decimals. For example, 83.456 becomes 8345.6, rounds to 8346, and the
        // float division gives 83.46.
        score = (float)Math.round(score*100)/100;
        textView.setText(score+"分");
        LineDataSet set1;
        set1 = new LineDataSet(yVals1, "");
        set1.setDrawCircles(true);
        set1.setCircleColor(getResources().getColor(R.color.global_color));
        set1.setCircleColorHole(getResources().getColor(R.color.global_color));
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setColor(getResources().getColor(R.color.global_color));
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    private void getHealthScoreHistory() {
        // The request body comes from NetworkPackageUtils, using this activity as the context.
        String entity = NetworkPackageUtils.generateGetHealthScoreHistory(this);
        Global.get(this, Global.ACTION_Health, entity, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ResultData data = new ResultData(response);
                    // When the server reports failure, its message is shown and the charts stay
                    // empty.
                    if (data.isSuccess()) {
                        try {
                            // Records are appended to list and never cleared, so each retry or
                            // repeated success adds to what the charts read. A record without a
                            // numeric score is left out.
                            JSONArray array = new JSONObject(data.getResult()).getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                HistoryScore bean = new Gson().fromJson(array.getString(i), HistoryScore.class);
                                if (Util.isNumber(bean.getScore())) {
                                    list.add(bean);
                                }
                            }
                            // Both charts are built only after every record in the array has been
                            // added, so each one sees the full list.
                            initChartData(monthChart,30);
                            initChartData(yearChart,365);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                // The retry re-runs the whole request, and another failure opens another retry
                // dialog.
                retryDialog(R.string.wangluoshibai, new Runnable() {
                    @Override
                    public void run() {
                        getHealthScoreHistory();
                    }
                });
            }
        });
    }
}
