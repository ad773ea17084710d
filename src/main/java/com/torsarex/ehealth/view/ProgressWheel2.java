package com.torsarex.ehealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torsarex.ehealth.R;

/**
 * Ring with an arc of the given number of degrees, drawn clockwise from the top in the bar colour
 * over a light rim, and a text in the middle. Progress is kept within 0 to 360 degrees. The rim is
 * translucent, so a wheel laid over another one lets the lower arc show through.
 */
public class ProgressWheel2 extends View {

	private int progress;
	private String text = "";

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel2(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(getResources().getColor(R.color.view_wheel_rim));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(getResources().getColor(R.color.view_wheel_bar));
		textPaint.setColor(getResources().getColor(R.color.view_wheel_text));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int degrees) {
		// Clamped: -10 draws no arc, and 400 draws a full ring.
		progress = Math.max(0, Math.min(360, degrees));
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(width, height);
		// Nothing is drawn until the view has room left after padding.
		if (diameter <= 0) {
			return;
		}
		// The stroke is a tenth of the diameter, e.g. 20 for 200 px.
		float stroke = diameter / 10f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The radius is pulled in by half a stroke so the ring stays inside the view: (200 - 20) /
		// 2 = 90.
		float radius = (diameter - stroke) / 2f;
		bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// -90 starts the arc at the top, and the sweep goes clockwise.
		canvas.drawArc(bounds, -90, progress, false, barPaint);

		if (text.length() > 0) {
			// The text is a fifth of the diameter, e.g. 40 for 200 px.
			textPaint.setTextSize(diameter / 5f);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Moving the baseline by half of ascent plus descent centres the text vertically.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
		}
	}
}
