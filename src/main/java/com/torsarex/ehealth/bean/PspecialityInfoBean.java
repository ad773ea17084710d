/*
 * Holds one expert suggestion as seven private strings behind accessors. It has the same fields,
 * constructor order and toString layout as PspecialityBean, but it is a separate type, so one
 * cannot be passed where the other is expected.
 */
package com.torsarex.ehealth.bean;

//专家建议的实体类
public class PspecialityInfoBean {

	private String level;// 风险等级

	private String fuserid;// 用户ID

	private String item;// 表格ID

	/**
	 * Stored as text; no date format is checked.
	 */
	private String createdate;// 创建时间

	private String suggestion;// 建议

	private String pid;// 专家建议ID

	private String expertid;// 专家ID

	/**
	 * All parameters are Strings, so swapped arguments still compile; the order must be level,
	 * fuserid, item, createdate, suggestion, pid, expertid.
	 */
	public PspecialityInfoBean(String level, String fuserid, String item,
			String createdate, String suggestion, String pid, String expertid) {
		super();
		this.level = level;
		this.fuserid = fuserid;
		this.item = item;
		this.createdate = createdate;
		this.suggestion = suggestion;
		this.pid = pid;
		this.expertid = expertid;
	}

	/**
	 * Leaves every field null until its setter runs.
	 */
	public PspecialityInfoBean() {
		super();
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFuserid() {
		return fuserid;
	}

	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getExpertid() {
		return expertid;
	}

	public void setExpertid(String expertid) {
		this.expertid = expertid;
	}

	@Override
	public String toString() {
		return "PspecialityInfoBean [level=" + level + ", fuserid=" + fuserid
				+ ", item=" + item + ", createdate=" + createdate
				+ ", suggestion=" + suggestion + ", pid=" + pid + ", expertid="
				+ expertid + "]";
	}

}
