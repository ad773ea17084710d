/*
 * Holds one gene record as four strings with plain accessors; nothing is checked or converted, and
 * every field is null until set.
 */
package com.torsarex.ehealth.bean;

public class GenesBean {
	
	private String gid;
	private String fgname;
	private String url;
	private String gdescribe;//基因描述
	
	public String getGdescribe() {
		return gdescribe;
	}
	public void setGdescribe(String gdescribe) {
		this.gdescribe = gdescribe;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getFgname() {
		return fgname;
	}
	public void setFgname(String fgname) {
		this.fgname = fgname;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}
