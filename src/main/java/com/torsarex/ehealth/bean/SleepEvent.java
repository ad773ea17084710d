package com.torsarex.ehealth.bean;

/**
 * One Jawbone UP sleep: its day and its details. The day arrives as a number such as 20150301
 * (after the app's map round trip it may read 2.0150301E7), so it is kept as a number and given
 * out as "yyyyMMdd" text.
 */
public class SleepEvent {

	/**
	 * Held as a long so a value read back as 2.0150301E7 still becomes 20150301. getDate then
	 * prints plain digits, never E notation.
	 */
	private long date; // 日期 yyyyMMdd
	private Details details; // 睡眠详情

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
	 * Times in seconds and the number of times woken up.
	 */
	public static class Details {

		private int light; // 浅睡
		private int rem; // 快速眼动睡眠
		private int sound; // 深睡
		private int awakenings; // 醒来次数
		/**
		 * Total seconds. combine adds this up across the sleeps of one day.
		 */
		private int duration; // 总时长

		/**
		 * Adds another sleep of the same day into this one.
		 */
		public void combine(Details other) {
			// A missing other adds nothing instead of throwing.
			if (other == null) {
				return;
			}
			light += other.light;
			rem += other.rem;
			sound += other.sound;
			awakenings += other.awakenings;
			duration += other.duration;
		}

		public int getLight() {
			return light;
		}

		public int getRem() {
			return rem;
		}

		public int getSound() {
			return sound;
		}

		public int getAwakenings() {
			return awakenings;
		}

		public int getDuration() {
			return duration;
		}
	}

}
