// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry): one bar,
// either a single value or a stack of values drawn on top of each other (its value is their sum).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	private final float[] mVals;

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
		mVals = null;
	}

	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), xIndex);
		mVals = vals;
	}

	/** The stacked values, bottom first; null for a single-value bar. */
	public float[] getVals() {
		return mVals;
	}

	private static float sum(float[] vals) {
		float sum = 0f;
		for (float v : vals) {
			sum += v;
		}
		return sum;
	}
}
