/*
 * Drawing contract: render on a Canvas, follow view size changes, and expose a color.
 */
package com.torsarex.ehealth.view.painter;

import android.graphics.Canvas;

public interface Painter {
	void draw(final Canvas canvas);

	void onSizeChanged(final int width, final int height);

	int getColor();

	void setColor(final int color);
}
