// Stand-in for MPAndroidChart's LargeValueFormatter
// (com.github.mikephil.charting.utils.LargeValueFormatter): shortens large values with a suffix,
// e.g. 1000 -> "1k", 2500 -> "2.5k", 3000000 -> "3m", 42 -> "42".
package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LargeValueFormatter implements ValueFormatter {

	private static final String[] SUFFIXES = { "", "k", "m", "b", "t" };

	private final DecimalFormat mFormat;

	public LargeValueFormatter() {
		mFormat = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
		mFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	@Override
	public String getFormattedValue(float value) {
		double v = value;
		int i = 0;
		while (Math.abs(v) >= 1000 && i < SUFFIXES.length - 1) {
			v /= 1000;
			i++;
		}
		// 999960 rounds to "1000k"; it is written with the next suffix instead.
		if (Math.abs(Double.parseDouble(mFormat.format(v))) >= 1000 && i < SUFFIXES.length - 1) {
			v /= 1000;
			i++;
		}
		String text = mFormat.format(v);
		if (text.equals("-0")) {
			text = "0";
		}
		return text + SUFFIXES[i];
	}
}
