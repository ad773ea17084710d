/*
 * Opens the health-care screen and sets up the look and touch behaviour of its one line chart: a
 * marker view, a legend inside the right edge, bottom x labels, and a single formatted left axis.
 * The entries are not supplied here.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.view.MyMarkerView;

public class HealthToneActivity extends BaseActivity {

	private LineChart linechart_1;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, HealthToneActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_tone);
		
		initToolbar("健康调理", true);
		initView();
	}

	private void initView() {
		linechart_1 = (LineChart) findViewById(R.id.tone_linechart_1);
		initLineChart(linechart_1);
	}

	private void initLineChart(LineChart linechart) {
		linechart.setDescription("");
		// Value labels are drawn on points only while at most 4 values are visible.
		linechart.setMaxVisibleValueCount(4);
		linechart.setPinchZoom(true);
        linechart.setDrawGridBackground(false);
        linechart.setHighlightEnabled(false);
        
        // Marker shown for a selected entry, using the custom_marker_view layout.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        linechart.setMarkerView(mv);
        
        Legend l = linechart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setForm(Legend.LegendForm.CIRCLE);
        // A form size of 0 draws no colour symbol, so each legend entry is text only.
        l.setFormSize(0f);
        
        XAxis xl = linechart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setAvoidFirstLastClipping(false);

        YAxis leftAxis = linechart.getAxisLeft();
        // LargeValueFormatter shortens big numbers with a suffix, such as k for thousands.
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        // Asks for 7 labels; false lets the chart adjust the count rather than forcing it.
        leftAxis.setLabelCount(7, false);
        leftAxis.setDrawAxisLine(false);
        // Only the left axis carries labels once the right one is turned off.
        linechart.getAxisRight().setEnabled(false);
	}
}
