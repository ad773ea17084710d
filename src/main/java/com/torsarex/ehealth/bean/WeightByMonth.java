/*
 * Holds a weight entry with its user id, wid, creation date, month, year and extra1, all as plain
 * accessor-backed fields; toString lists all seven.
 */
package com.torsarex.ehealth.bean;

public class WeightByMonth {
	
	/**
	 * Weight, year and month are Strings, so comparing them as stored goes by text, e.g. month
	 * "10" sorts before "9". Unlike Trends and UserInfo, this class is not Serializable.
	 */
	private String weight;
	private int fuserid;
	private int wid;
	private String createdate;
	private String month;
	private String extra1;
	private String year;
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public int getFuserid() {
		return fuserid;
	}
	public void setFuserid(int fuserid) {
		this.fuserid = fuserid;
	}
	public int getWid() {
		return wid;
	}
	public void setWid(int wid) {
		this.wid = wid;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getExtra1() {
		return extra1;
	}
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	@Override
	public String toString() {
		return "WeightByMonth [weight=" + weight + ", fuserid=" + fuserid
				+ ", wid=" + wid + ", createdate=" + createdate + ", month="
				+ month + ", extra1=" + extra1 + ", year=" + year + "]";
	}
	
	
}
