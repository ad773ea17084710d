// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components.MarkerView):
// the view a chart shows at the value a touch selected. The chart adds it as its child, calls
// refreshContent with the selected value and places it at the value's point moved by
// getXOffset()/getYOffset() (pixels).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		// Unlike the library, this stub never measures or lays out the inflated view.
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, Highlight highlight);

	public abstract int getXOffset();

	public abstract int getYOffset();
}
