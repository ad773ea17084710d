// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts.Chart): the base view of
// the app's line and bar charts. It holds the data, the description (drawn in the lower right),
// the legend settings and the marker view (its only child). When a touch selects a value it tells
// the listener, refreshes the marker with that value and shows it at the value's point; a touch
// on nothing (or on the selected value again) clears the selection. Subclasses draw the data and
// find what a touch hits.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T> extends ViewGroup {

	final float mDensity;
	final Paint mTextPaint;
	T mData;
	/** The value the last touch selected, or null. */
	Highlight mSelected;
	/** Whether the selected value is drawn in its highlight colour. */
	boolean mHighlightEnabled = true;
	/** Values are written at their bars/points only while no more entries than this are in view. */
	int mMaxVisibleValueCount = 100;
	private String mDescription = "";
	private final Legend mLegend = new Legend();
	private MarkerView mMarker;
	private OnChartValueSelectedListener mListener;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xFF666666);
		mTextPaint.setTextSize(10 * mDensity);
	}

	/** Draws the data; called only when there is data. */
	abstract void drawChart(Canvas canvas);

	abstract Entry getEntryForHighlight(Highlight h);

	/** The point (x, y in pixels of this view) the marker of a selected value belongs to. */
	abstract float[] getMarkerPosition(Highlight h);

	public void setDescription(String description) {
		mDescription = description;
		invalidate();
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleValueCount = count;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setMarkerView(MarkerView marker) {
		if (mMarker != null) {
			removeView(mMarker);
		}
		mMarker = marker;
		if (marker.getParent() instanceof ViewGroup) {
			((ViewGroup) marker.getParent()).removeView(marker);
		}
		marker.setVisibility(mSelected == null ? View.GONE : View.VISIBLE);
		addView(marker);
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mListener = listener;
	}

	public void setData(T data) {
		mData = data;
		clearSelection();
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Removes the data; the chart then shows that it has none. */
	public void clear() {
		mData = null;
		clearSelection();
		invalidate();
	}

	/** Selects what a touch hit (h) or, when it hit nothing or the selected value, clears. */
	void highlightTouch(Highlight h) {
		if (h == null || (mSelected != null && mSelected.getXIndex() == h.getXIndex()
				&& mSelected.getDataSetIndex() == h.getDataSetIndex()
				&& mSelected.getStackIndex() == h.getStackIndex())) {
			clearSelection();
			invalidate();
			if (mListener != null) {
				mListener.onNothingSelected();
			}
			return;
		}
		mSelected = h;
		Entry e = getEntryForHighlight(h);
		if (mListener != null) {
			mListener.onValueSelected(e, h.getDataSetIndex(), h);
		}
		if (mMarker != null) {
			mMarker.refreshContent(e, h);
			mMarker.setVisibility(View.VISIBLE);
			requestLayout();
		}
		invalidate();
	}

	private void clearSelection() {
		mSelected = null;
		if (mMarker != null) {
			mMarker.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int min = Math.round(100 * mDensity);
		setMeasuredDimension(resolveSize(Math.max(getSuggestedMinimumWidth(), min), widthMeasureSpec),
				resolveSize(Math.max(getSuggestedMinimumHeight(), min), heightMeasureSpec));
		if (mMarker != null) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mMarker.measure(unspecified, unspecified);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mMarker == null || mMarker.getVisibility() == View.GONE || mSelected == null || mData == null) {
			return;
		}
		float[] point = getMarkerPosition(mSelected);
		int w = mMarker.getMeasuredWidth();
		int h = mMarker.getMeasuredHeight();
		int x = Math.round(point[0]);
		int y = Math.round(point[1]);
		// Laid out once at the point so that the offsets can use the marker's size, then moved by
		// them, staying inside the chart.
		mMarker.layout(x, y, x + w, y + h);
		x = Math.max(0, Math.min(x + mMarker.getXOffset(), getWidth() - w));
		y = Math.max(0, Math.min(y + mMarker.getYOffset(), getHeight() - h));
		mMarker.layout(x, y, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
		} else {
			drawChart(canvas);
		}
		if (mDescription != null && mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - 4 * mDensity,
					getHeight() - getPaddingBottom() - 4 * mDensity, mTextPaint);
		}
	}
}
