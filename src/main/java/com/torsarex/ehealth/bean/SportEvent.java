package com.torsarex.ehealth.bean;

/**
 * One Jawbone UP move (a day's activity): its day and its details. The day arrives as a number
 * such as 20150301 (after the app's map round trip it may read 2.0150301E7), so it is kept as a
 * number and given out as "yyyyMMdd" text.
 */
public class SportEvent {

	private long date; // 日期 yyyyMMdd
	private Details details; // 运动详情

	/**
	 * The day as "yyyyMMdd", e.g. "20150301".
	 */
	public String getDate() {
		return String.valueOf(date);
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	@Override
	public String toString() {
		return "SportEvent [date=" + date + ", details=" + details + "]";
	}

	/**
	 * Steps and calories of the day.
	 */
	public static class Details {

		private int steps; // 步数
		private double calories; // 卡路里

		public int getSteps() {
			return steps;
		}

		public void setSteps(int steps) {
			this.steps = steps;
		}

		public double getCalories() {
			return calories;
		}

		public void setCalories(double calories) {
			this.calories = calories;
		}

		@Override
		public String toString() {
			return "Details [steps=" + steps + ", calories=" + calories + "]";
		}
	}

}
