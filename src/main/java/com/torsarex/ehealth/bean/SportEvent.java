package com.torsarex.ehealth.bean;

/**
 * One Jawbone UP move (a day's activity): its day and its details. The day arrives as a number
 * such as 20150301 (after the app's map round trip it may read 2.0150301E7), so it is kept as a
 * number and given out as "yyyyMMdd" text.
 */
public class SportEvent {

	/**
	 * A long, so 2.0150301E7 from the map round trip still prints as "20150301".
	 */
	private long date; // 日期 yyyyMMdd
	private Details details; // 运动详情

	/**
	 * The day as "yyyyMMdd", e.g. "20150301".
	 */
	public String getDate() {
		return String.valueOf(date);
	}

	public Details getDetails() {
		return details;
	}

	/**
	 * Steps and calories of the day.
	 */
	public static class Details {

		private int steps; // 步数
		/**
		 * A double, since calories can carry a fraction.
		 */
		private double calories; // 卡路里

		public int getSteps() {
			return steps;
		}

		public double getCalories() {
			return calories;
		}
	}

}
