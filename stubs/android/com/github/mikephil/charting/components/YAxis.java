// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis): one value
// axis of a chart (left or right): its labels, grid lines, axis line and the room left above the
// highest value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

	private ValueFormatter mValueFormatter;
	private boolean mDrawGridLines = true;
	private float mSpaceTop = 10f;
	private int mLabelCount = 6;
	private boolean mForceLabels = false;
	private boolean mDrawAxisLine = true;
	private boolean mEnabled = true;

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	/** The formatter for the labels, or null for plain numbers. */
	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	/** Room above the highest value, in percent of the value range. */
	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	public float getSpaceTop() {
		return mSpaceTop;
	}

	/** Number of labels. */
	public void setLabelCount(int count, boolean force) {
		// Stored as given; the library clamps the count to 2..25.
		mLabelCount = count;
		mForceLabels = force;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
