// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data.BarDataSet): the
// bars of one data set, their colours (one per stack segment for stacked bars, else one per bar
// in turn) and the colour a highlighted bar is drawn in.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

	private final List<BarEntry> mEntries;
	private final String mLabel;
	private int[] mColors = { 0xFF8CEAFF };
	private int mHighLightColor = 0xFF000000;
	/**
	 * Empty by default; the library starts with one label, "Stack".
	 */
	private String[] mStackLabels = new String[0];

	public BarDataSet(List<BarEntry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	public List<BarEntry> getEntries() {
		return mEntries;
	}

	public void setColor(int color) {
		mColors = new int[] { color };
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}

	public int[] getColors() {
		return mColors;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	public void setStackLabels(String[] labels) {
		mStackLabels = labels;
	}
}
