// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis): how a chart
// draws its x labels (below the data) and its vertical grid lines.
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	/**
	 * Defaults to BOTTOM in this stub; the library defaults to TOP.
	 */
	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private int mSpaceBetweenLabels = 4;
	private boolean mAvoidFirstLastClipping = false;
	private boolean mDrawGridLines = true;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public void setSpaceBetweenLabels(int characters) {
		mSpaceBetweenLabels = characters;
	}

	/** Keeps the first and last labels inside the chart instead of centring them on their x. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}
}
