/*
 * Holds one expert suggestion as seven strings, built either empty or with all seven at once. Its
 * fields match PspecialityInfoBean, but here they have no access modifier, so classes in the
 * package can use them directly.
 */
package com.torsarex.ehealth.bean;

//专家建议实体类
public class PspecialityBean {


	String level;//风险等级
	String fuserid;//用户id
	String item;//表格id
	/**
	 * Kept as text; no date format is checked here.
	 */
	String createdate;//创建时间
	String suggestion;//建议内容
	String pid;//建议id
	String expertid;//专家id
	
	
	
	public PspecialityBean() {
		super();
	}

	/**
	 * All parameters are Strings, so a wrong argument order still compiles; callers must follow
	 * level, fuserid, item, createdate, suggestion, pid, expertid.
	 */
	public PspecialityBean(String level, String fuserid, String item,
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

	/**
	 * Prints all seven fields in declaration order.
	 */
	@Override
	public String toString() {
		return "PspecialityBean [level=" + level + ", fuserid=" + fuserid
				+ ", item=" + item + ", createdate=" + createdate
				+ ", suggestion=" + suggestion + ", pid=" + pid + ", expertid="
				+ expertid + "]";
	}
	
	
	


}
