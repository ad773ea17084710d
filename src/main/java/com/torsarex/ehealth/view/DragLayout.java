package com.torsarex.ehealth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu layout: child 0 is the menu lying behind, child 1 the content in front of it. open()
 * moves the content 70% of the width to the right so the menu shows on the left; close() moves it
 * back and hides the menu. Both take effect at once. While open, a tap on the part of the content
 * still showing closes the menu.
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	private static final float OPEN_RATIO = 0.7f;

	private Status status = Status.Close;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs child 0 once inflated. The menu starts hidden to match the Close status.
		getMenu().setVisibility(View.INVISIBLE);
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		getMenu().setVisibility(View.VISIBLE);
		getContent().setTranslationX(getRange());
		status = Status.Open;
	}

	public void close() {
		getContent().setTranslationX(0);
		getMenu().setVisibility(View.INVISIBLE);
		status = Status.Close;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (status == Status.Open) {
			// Keeps the content at 70% of the new width after a size change such as rotation.
			getContent().setTranslationX(getRange());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the touch from the children lets the visible strip of content close the menu
		// instead of acting on the tap.
		if (status == Status.Open && ev.getX() >= getContent().getTranslationX()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (status == Status.Open && event.getX() >= getContent().getTranslationX()) {
			// Closes only on release. Down and move are still consumed, so the content receives
			// none of them.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private float getRange() {
		int width = getWidth();
		// Before layout the width is 0, so the screen width stands in; e.g. 1080 px gives a 756 px
		// shift.
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		return width * OPEN_RATIO;
	}

	private View getMenu() {
		return getChildAt(0);
	}

	private View getContent() {
		return getChildAt(1);
	}
}
