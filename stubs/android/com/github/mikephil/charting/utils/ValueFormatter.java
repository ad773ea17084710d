// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.utils.ValueFormatter):
// turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
