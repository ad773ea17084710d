// Stand-in for MPAndroidChart's OnChartValueSelectedListener
// (com.github.mikephil.charting.listener.OnChartValueSelectedListener): told when a touch selects a
// chart value or selects nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
