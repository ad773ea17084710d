package com.torsarex.ehealth.bean;

import java.util.List;

/**
 * 体检报告 of one day: its month and day and the photos taken of it.
 */
public class HealthReport {

	/**
	 * Month and day are kept as the text that was sent; they are never parsed or checked here.
	 */
	private String month; // 月份
	private String day; // 日
	private List<ReportImage> imgurl; // 图片

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public List<ReportImage> getImgurl() {
		return imgurl;
	}

	/**
	 * One photo: its address and the rotation in degrees it is shown with.
	 */
	public static class ReportImage {

		private String image; // 图片地址
		/**
		 * Degrees the photo is turned when shown; 0 leaves it as stored.
		 */
		private int degree; // 旋转角度

		public String getImage() {
			return image;
		}

		public int getDegree() {
			return degree;
		}
	}

}
