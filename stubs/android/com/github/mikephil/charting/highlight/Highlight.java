// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight.Highlight): the
// value a touch selected: its x index, its data set, and for a stacked bar the touched segment
// (-1 otherwise).
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int mXIndex;
	private final int mDataSetIndex;
	private final int mStackIndex;

	public Highlight(int xIndex, int dataSetIndex, int stackIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
		mStackIndex = stackIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}

	public int getStackIndex() {
		return mStackIndex;
	}
}
