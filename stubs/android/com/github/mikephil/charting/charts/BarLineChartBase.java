// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts.BarLineChartBase):
// the part of the line and bar charts that lays out the data area, the value axis labels (from
// the left axis settings), the x labels below the data, the grid and the touch that selects a value.
// Each x index gets an equal slot; the value range runs from min(0, lowest) to the highest value
// plus the left axis' space on top.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BarLineChartBase<T> extends Chart<T> {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final DecimalFormat mPlainFormat;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private boolean mPinchZoom = false;
	private boolean mDrawGridBackground = true;

	// Filled by prepare() from the data and the view size.
	float mLeft, mTop, mRight, mBottom;
	private float mYMin, mYMax, mYStep;
	private int mXCount;
	private final List<Float> mYLabelValues = new ArrayList<Float>();

	private float mDownX, mDownY;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlainFormat = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
		mPlainFormat.setRoundingMode(RoundingMode.HALF_UP);
		mLinePaint.setStrokeWidth(1f * mDensity);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The x labels of the data. */
	abstract List<String> getXLabels();

	/** {lowest, highest} value of the data (stacks counted as their positive/negative sums), and the highest x index. */
	abstract float[] getDataRange();

	abstract int getEntryCount();

	abstract void drawData(Canvas canvas);

	/** What a touch at (x, y) hits, or null. */
	abstract Highlight getHighlightAt(float x, float y);

	/**
	 * Kept but never read: this chart never zooms, unlike MPAndroidChart's.
	 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
		invalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/**
	 * Does nothing here; MPAndroidChart's chart zooms to at least these scales.
	 */
	public void setScaleMinima(float scaleX, float scaleY) {
	}

	/** Width of one x slot, in pixels. */
	float slotWidth() {
		return (mRight - mLeft) / mXCount;
	}

	/** Left edge of the slot of an x index. */
	float slotLeft(int xIndex) {
		return mLeft + xIndex * slotWidth();
	}

	float yPos(float value) {
		return mBottom - (value - mYMin) / (mYMax - mYMin) * (mBottom - mTop);
	}

	/** The value at a y position. */
	float valueAt(float y) {
		return mYMin + (mBottom - y) / (mBottom - mTop) * (mYMax - mYMin);
	}

	/** Whether values are written at their bars/points. */
	boolean drawValues() {
		return getEntryCount() <= mMaxVisibleValueCount;
	}

	void drawValueText(Canvas canvas, float value, float x, float y) {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mPlainFormat.format(value), x, y, mTextPaint);
	}

	private String formatAxis(YAxis axis, float value) {
		ValueFormatter formatter = axis.getValueFormatter();
		return formatter != null ? formatter.getFormattedValue(value) : mPlainFormat.format(value);
	}

	/** Works out the value range, the axis labels and the data area for the current data and size. */
	void prepare() {
		float[] range = getDataRange();
		List<String> xLabels = getXLabels();
		mXCount = Math.max(1, Math.max(xLabels == null ? 0 : xLabels.size(), (int) range[2] + 1));
		float min = Math.min(0f, range[0]);
		float max = Math.max(0f, range[1]);
		if (max - min < 1e-6f) {
			max = min + 1f;
		}
		// One range, from the left axis settings, serves both axes; MPAndroidChart gives the right
		// axis its own.
		float top = max + (max - min) * mAxisLeft.getSpaceTop() / 100f;
		int count = Math.max(2, mAxisLeft.getLabelCount());
		// Evenly split, not rounded to round steps as MPAndroidChart does.
		float step = (top - min) / (count - 1);
		mYMin = min;
		mYMax = top;
		mYStep = step;

		YAxis labelAxis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
		mYLabelValues.clear();
		float labelWidth = 0f;
		for (int i = 0; mYMin + i * mYStep <= mYMax + mYStep / 2; i++) {
			float v = mYMin + i * mYStep;
			String label = formatAxis(labelAxis, v);
			mYLabelValues.add(v);
			labelWidth = Math.max(labelWidth, mTextPaint.measureText(label));
		}
		float gap = 6 * mDensity;
		float textHeight = mTextPaint.getTextSize();
		mLeft = getPaddingLeft() + (mAxisLeft.isEnabled() ? labelWidth + gap : gap);
		mRight = getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? labelWidth + gap : gap);
		mTop = getPaddingTop() + textHeight + gap;
		mBottom = getHeight() - getPaddingBottom() - textHeight - gap;
		if (mRight <= mLeft) {
			mRight = mLeft + 1;
		}
		if (mBottom <= mTop) {
			mBottom = mTop + 1;
		}
	}

	@Override
	void drawChart(Canvas canvas) {
		prepare();
		float textHeight = mTextPaint.getTextSize();

		if (mDrawGridBackground) {
			mLinePaint.setColor(0xFFF0F0F0);
			mLinePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(mLeft, mTop, mRight, mBottom, mLinePaint);
		}
		mLinePaint.setStyle(Paint.Style.STROKE);

		// Value axes: labels, grid lines and axis lines.
		for (int i = 0; i < mYLabelValues.size(); i++) {
			float y = yPos(mYLabelValues.get(i));
			if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()
					|| mAxisRight.isEnabled() && mAxisRight.isDrawGridLinesEnabled()) {
				mLinePaint.setColor(0xFFDDDDDD);
				canvas.drawLine(mLeft, y, mRight, y, mLinePaint);
			}
			if (mAxisLeft.isEnabled()) {
				mTextPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(formatAxis(mAxisLeft, mYLabelValues.get(i)), mLeft - 3 * mDensity, y + textHeight / 3, mTextPaint);
			}
			if (mAxisRight.isEnabled()) {
				mTextPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(formatAxis(mAxisRight, mYLabelValues.get(i)), mRight + 3 * mDensity, y + textHeight / 3, mTextPaint);
			}
		}
		mLinePaint.setColor(0xFF999999);
		if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
			canvas.drawLine(mLeft, mTop, mLeft, mBottom, mLinePaint);
		}
		if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
			canvas.drawLine(mRight, mTop, mRight, mBottom, mLinePaint);
		}
		canvas.drawLine(mLeft, mBottom, mRight, mBottom, mLinePaint);

		// X labels under the data.
		List<String> xLabels = getXLabels();
		float slot = slotWidth();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mXCount; i++) {
			float x = slotLeft(i) + slot / 2;
			if (mXAxis.isDrawGridLinesEnabled()) {
				mLinePaint.setColor(0xFFDDDDDD);
				canvas.drawLine(x, mTop, x, mBottom, mLinePaint);
			}
			if (i >= xLabels.size()) {
				continue;
			}
			String label = xLabels.get(i);
			if (mXAxis.isAvoidFirstLastClippingEnabled()) {
				float half = mTextPaint.measureText(label) / 2;
				x = Math.max(half, Math.min(x, getWidth() - half));
			}
			canvas.drawText(label, x, mBottom + textHeight + 2 * mDensity, mTextPaint);
		}

		canvas.save();
		canvas.clipRect(mLeft, getPaddingTop(), mRight, mBottom);
		drawData(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		// Only a tap acts here, selecting a value; MPAndroidChart's charts also drag and zoom.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
				performClick();
				prepare();
				highlightTouch(getHighlightAt(x, y));
			}
			return true;
		default:
			return true;
		}
	}
}
