// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet): the
// entries of one line and how the line and its point circles look. Sizes are in dp.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

	private final List<Entry> mEntries;
	private final String mLabel;
	private boolean mDrawCircles = true;
	private int mCircleColor = 0xFF8CEAFF;
	private int mCircleColorHole = 0xFFFFFFFF;
	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private int mColor = 0xFF8CEAFF;

	public LineDataSet(List<Entry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	public List<Entry> getEntries() {
		return mEntries;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleColorHole(int color) {
		mCircleColorHole = color;
	}

	public int getCircleColorHole() {
		return mCircleColorHole;
	}

	/**
	 * Stored as given in dp, unlike MPAndroidChart, which clamps the width to 0.2–10 and stores it
	 * converted to pixels.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/**
	 * Stored as given in dp, unlike MPAndroidChart, which stores the size converted to pixels.
	 */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
