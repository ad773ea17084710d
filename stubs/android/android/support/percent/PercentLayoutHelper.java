// Stand-in for PercentLayoutHelper of the Android percent support library
// (com.android.support:percent, android.support.percent.PercentLayoutHelper): holds the
// per-child percentage a PercentRelativeLayout applies.
package android.support.percent;

public class PercentLayoutHelper {

	/**
	 * Only width is held here, unlike the library's class, which also holds height, margins and
	 * aspect ratio.
	 */
	public static class PercentLayoutInfo {

		/** Width as a fraction (0..1) of the parent's width; below 0 the child keeps its own width. */
		public float widthPercent = -1f;
	}
}
