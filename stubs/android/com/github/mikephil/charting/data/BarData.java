// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData): the x labels
// of a bar chart and its data sets (drawn side by side in each x slot).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

	private final List<String> mXVals;
	private final List<BarDataSet> mDataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = xVals;
		// Unlike the library, this stub never checks that each data set fits the x labels.
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<BarDataSet> getDataSets() {
		return mDataSets;
	}
}
