// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend): the
// legend settings of a chart. The app gives every data set an empty label, so the stand-in chart
// draws no legend; it keeps the settings.
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART_INSIDE
	}

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART_INSIDE;
	private float mYOffset = 5f;
	private float mYEntrySpace = 6f;
	private float mTextSize = 10f;
	private LegendForm mForm = LegendForm.SQUARE;
	private float mFormSize = 8f;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public void setYOffset(float offset) {
		mYOffset = offset;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public void setFormSize(float size) {
		mFormSize = size;
	}
}
