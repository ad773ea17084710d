package com.torsarex.ehealth.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.torsarex.ehealth.R;

import java.text.DecimalFormat;

/**
 * Marker shown over a selected chart value, centred above it. Its text depends on the type:
 * "sport" shows steps, "weight" kilograms, no type the plain value. For "sleep" the screen sets the
 * text itself through setText, since a stacked bar's total means nothing there.
 */
public class MyMarkerView extends MarkerView {

	private TextView markerText;
	private String type;

	public MyMarkerView(Context context, int layoutResource) {
		this(context, layoutResource, null);
	}

	public MyMarkerView(Context context, int layoutResource, String type) {
		super(context, layoutResource);
		this.type = type;
		markerText = (TextView) findViewById(R.id.marker_text);
	}

	public void setText(String text) {
		markerText.setText(text);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if ("sleep".equals(type)) {
			// Keeps whatever text setText gave; the entry's value is not used.
			return;
		}
		float val = e.getVal();
		if ("sport".equals(type)) {
			// Steps are cut, not rounded: 1234.9 shows "1234步".
			markerText.setText((int) val + "步");
		} else if ("weight".equals(type)) {
			// At most one decimal: 65.0 gives "65kg", and 65.34 gives "65.3kg".
			markerText.setText(new DecimalFormat("0.#").format(val) + "kg");
		} else {
			markerText.setText(new DecimalFormat("0.##").format(val));
		}
	}

	@Override
	public int getXOffset() {
		// Minus half the width centres the marker on the point. The Y offset of minus the height
		// puts it wholly above.
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		return -getHeight();
	}
}
