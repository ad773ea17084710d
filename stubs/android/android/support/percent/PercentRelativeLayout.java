// Stand-in for PercentRelativeLayout of the Android percent support library
// (com.android.support:percent, android.support.percent.PercentRelativeLayout): a RelativeLayout
// whose children may take a fraction of its width, set in code through
// getPercentLayoutInfo().widthPercent (the XML attribute is not read).
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean known = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		// Each percent child gets its width for this measure; its own width is put back afterwards.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			lp.mPreservedWidth = lp.width;
			// Only widthPercent is applied; the library also applies percentages for height,
			// margins and aspect ratio.
			if (known && lp.mPercentLayoutInfo.widthPercent >= 0) {
				lp.width = Math.round(available * lp.mPercentLayoutInfo.widthPercent);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.width = lp.mPreservedWidth;
			}
		}
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams {

		private final PercentLayoutHelper.PercentLayoutInfo mPercentLayoutInfo;
		private int mPreservedWidth;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			// XML percent attributes are not read, so widthPercent stays -1 unless set in code;
			// the library parses them from attrs here.
			mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
			mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
			if (source instanceof LayoutParams) {
				mPercentLayoutInfo.widthPercent = ((LayoutParams) source).mPercentLayoutInfo.widthPercent;
			}
		}

		public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
			return mPercentLayoutInfo;
		}
	}
}
