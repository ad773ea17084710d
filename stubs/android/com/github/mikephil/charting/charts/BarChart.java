// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts.BarChart): draws each
// entry as a bar in its x slot (data sets side by side); a stacked entry is drawn as segments on
// top of each other in the data set's colours. A touch selects the bar in the touched slot and,
// for a stacked bar, the segment nearest the touch (its stack index).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

	/** Part of an x slot left empty between neighbouring bars. */
	private static final float BAR_SPACE = 0.2f;

	public BarChart(Context context, AttributeSet attrs) {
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
		for (BarDataSet set : mData.getDataSets()) {
			for (BarEntry e : set.getEntries()) {
				float[] bounds = stackBounds(e);
				min = Math.min(min, bounds[0]);
				max = Math.max(max, bounds[1]);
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
		for (BarDataSet set : mData.getDataSets()) {
			count += set.getEntries().size();
		}
		return count;
	}

	/** {from, to} of each segment of an entry: positive values stack upwards from 0, negative ones downwards. */
	private static float[][] segments(BarEntry e) {
		float[] vals = e.getVals() != null ? e.getVals() : new float[] { e.getVal() };
		float[][] result = new float[vals.length][];
		float positive = 0f, negative = 0f;
		for (int s = 0; s < vals.length; s++) {
			if (vals[s] >= 0) {
				result[s] = new float[] { positive, positive + vals[s] };
				positive += vals[s];
			} else {
				result[s] = new float[] { negative, negative + vals[s] };
				negative += vals[s];
			}
		}
		return result;
	}

	/** {lowest, highest} point of an entry's bar. */
	private static float[] stackBounds(BarEntry e) {
		float low = 0f, high = 0f;
		for (float[] segment : segments(e)) {
			low = Math.min(low, Math.min(segment[0], segment[1]));
			high = Math.max(high, Math.max(segment[0], segment[1]));
		}
		return new float[] { low, high };
	}

	private float barWidth() {
		// The gap between bars is a fixed fifth of the slot here, while MPAndroidChart's
		// BarDataSet lets each data set set its own bar space.
		return slotWidth() * (1f - BAR_SPACE) / mData.getDataSets().size();
	}

	private float barLeft(int xIndex, int dataSetIndex) {
		return slotLeft(xIndex) + slotWidth() * BAR_SPACE / 2 + dataSetIndex * barWidth();
	}

	@Override
	void drawData(Canvas canvas) {
		boolean values = drawValues();
		float width = barWidth();
		mDataPaint.setStyle(Paint.Style.FILL);
		List<BarDataSet> sets = mData.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			int[] colors = set.getColors();
			List<BarEntry> entries = set.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float left = barLeft(e.getXIndex(), d);
				float[][] segments = segments(e);
				boolean selected = mHighlightEnabled && mSelected != null
						&& mSelected.getDataSetIndex() == d && mSelected.getXIndex() == e.getXIndex();
				for (int s = 0; s < segments.length; s++) {
					int color = colors[(e.getVals() != null ? s : i) % colors.length];
					if (selected && (e.getVals() == null || mSelected.getStackIndex() == s)) {
						color = set.getHighLightColor();
					}
					mDataPaint.setColor(color);
					float y1 = yPos(segments[s][0]);
					float y2 = yPos(segments[s][1]);
					canvas.drawRect(left, Math.min(y1, y2), left + width, Math.max(y1, y2), mDataPaint);
				}
				if (values) {
					drawValueText(canvas, e.getVal(), left + width / 2, yPos(stackBounds(e)[1]) - 3 * mDensity);
				}
			}
		}
	}

	private BarEntry entryAt(int dataSetIndex, int xIndex) {
		for (BarEntry e : mData.getDataSets().get(dataSetIndex).getEntries()) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	@Override
	Highlight getHighlightAt(float x, float y) {
		if (x < mLeft || x > mRight || mData.getDataSets().isEmpty()) {
			return null;
		}
		int xIndex = (int) Math.floor((x - slotLeft(0)) / slotWidth());
		int d = (int) Math.floor((x - barLeft(xIndex, 0)) / barWidth());
		d = Math.max(0, Math.min(d, mData.getDataSets().size() - 1));
		BarEntry e = entryAt(d, xIndex);
		if (e == null) {
			return null;
		}
		int stackIndex = -1;
		if (e.getVals() != null) {
			// The segment holding the touched value, or the one nearest to it.
			float value = valueAt(y);
			float nearest = Float.MAX_VALUE;
			float[][] segments = segments(e);
			for (int s = 0; s < segments.length; s++) {
				float low = Math.min(segments[s][0], segments[s][1]);
				float high = Math.max(segments[s][0], segments[s][1]);
				float distance = value < low ? low - value : value > high ? value - high : 0f;
				if (distance < nearest) {
					nearest = distance;
					stackIndex = s;
				}
			}
		}
		return new Highlight(xIndex, d, stackIndex);
	}

	@Override
	Entry getEntryForHighlight(Highlight h) {
		return entryAt(h.getDataSetIndex(), h.getXIndex());
	}

	@Override
	float[] getMarkerPosition(Highlight h) {
		prepare();
		BarEntry e = entryAt(h.getDataSetIndex(), h.getXIndex());
		float top = h.getStackIndex() >= 0 ? segments(e)[h.getStackIndex()][1] : e.getVal();
		return new float[] { barLeft(h.getXIndex(), h.getDataSetIndex()) + barWidth() / 2, yPos(top) };
	}
}
