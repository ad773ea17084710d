// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts.LineChart): draws
// each data set as a polyline through its values, with a circle (and its hole) at every point.
// A touch selects the point of the nearest x slot, on the line closest to the touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	List<String> getXLabels() {
		return mData.getXVals();
	}

	@Override
	float[] getDataRange() {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		int maxX = 0;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getEntries()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
				maxX = Math.max(maxX, e.getXIndex());
			}
		}
		if (min > max) {
			min = max = 0f;
		}
		return new float[] { min, max, maxX };
	}

	@Override
	int getEntryCount() {
		int count = 0;
		for (LineDataSet set : mData.getDataSets()) {
			count += set.getEntries().size();
		}
		return count;
	}

	private float xPos(int xIndex) {
		return slotLeft(xIndex) + slotWidth() / 2;
	}

	@Override
	void drawData(Canvas canvas) {
		boolean values = drawValues();
		List<LineDataSet> sets = mData.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			LineDataSet set = sets.get(d);
			List<Entry> entries = set.getEntries();
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
				} else {
					path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
				}
			}
			mDataPaint.setStyle(Paint.Style.STROKE);
			mDataPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			mDataPaint.setColor(set.getColor());
			canvas.drawPath(path, mDataPaint);

			// The selected point is marked by one vertical line in the set's line colour, while
			// MPAndroidChart draws its highlight lines in the data set's highlight colour.
			if (mHighlightEnabled && mSelected != null && mSelected.getDataSetIndex() == d) {
				float x = xPos(mSelected.getXIndex());
				mDataPaint.setStrokeWidth(1f * mDensity);
				canvas.drawLine(x, mTop, x, mBottom, mDataPaint);
			}

			mDataPaint.setStyle(Paint.Style.FILL);
			float radius = set.getCircleSize() * mDensity;
			for (Entry e : entries) {
				float x = xPos(e.getXIndex());
				float y = yPos(e.getVal());
				if (set.isDrawCirclesEnabled()) {
					mDataPaint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, radius, mDataPaint);
					mDataPaint.setColor(set.getCircleColorHole());
					canvas.drawCircle(x, y, radius / 2, mDataPaint);
				}
				if (values) {
					drawValueText(canvas, e.getVal(), x, y - radius - 3 * mDensity);
				}
			}
		}
	}

	private Entry entryAt(int dataSetIndex, int xIndex) {
		for (Entry e : mData.getDataSets().get(dataSetIndex).getEntries()) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	@Override
	Highlight getHighlightAt(float x, float y) {
		if (x < mLeft || x > mRight) {
			return null;
		}
		int xIndex = (int) Math.floor((x - slotLeft(0)) / slotWidth());
		Highlight best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int d = 0; d < mData.getDataSets().size(); d++) {
			Entry e = entryAt(d, xIndex);
			if (e != null && Math.abs(yPos(e.getVal()) - y) < bestDistance) {
				bestDistance = Math.abs(yPos(e.getVal()) - y);
				best = new Highlight(xIndex, d, -1);
			}
		}
		return best;
	}

	@Override
	Entry getEntryForHighlight(Highlight h) {
		return entryAt(h.getDataSetIndex(), h.getXIndex());
	}

	@Override
	float[] getMarkerPosition(Highlight h) {
		prepare();
		Entry e = getEntryForHighlight(h);
		return new float[] { xPos(h.getXIndex()), yPos(e.getVal()) };
	}
}
