package com.torsarex.ehealth.bean;

/**
 * One saved health score: the date as "yyyy-MM-dd" and the score, both as strings.
 */
public class HistoryScore {

	private String date; // 日期
	/**
	 * The score is text, not a number; parse it before comparing or plotting.
	 */
	private String score; // 分数

	public String getDate() {
		return date;
	}

	public String getScore() {
		return score;
	}

}
