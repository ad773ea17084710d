/*
 * Holds one disease risk entry as strings and implements Serializable, so it can go through Java
 * serialization. RiskDiseasesAdapter reads fdname, frr, smallfrr, bigfrr and type from it to draw
 * a risk row.
 */
package com.torsarex.ehealth.bean;

import java.io.Serializable;

public class FdBean implements Serializable {

	private String fra;

	/**
	 * bigfrr and smallfrr are parsed by RiskDiseasesAdapter only when frr is not 999, so they may
	 * be absent in that case.
	 */
	private String bigfrr;

	private String smallfrr;

	
	/**
	 * RiskDiseasesAdapter parses this with Double.parseDouble, so it must be numeric text there; a
	 * value of 999 selects that adapter's label branch.
	 */
	private String frr;//发病率

	private String lifetimerisk;//疾病一生风险

	private String ddescription;//疾病描述
	private String did;//疾病ID

	private String type;//风险等级0:低风险,1:中风险,2:高风险

	private String fdname;// 病名

	
	public String getFra() {
		return fra;
	}
	

	public String getBigfrr() {
		return bigfrr;
	}

	public void setBigfrr(String bigfrr) {
		this.bigfrr = bigfrr;
	}

	public String getSmallfrr() {
		return smallfrr;
	}

	public void setSmallfrr(String smallfrr) {
		this.smallfrr = smallfrr;
	}

	public String getFrr() {
		return frr;
	}

	public void setFrr(String frr) {
		this.frr = frr;
	}

	public void setFra(String fra) {
		this.fra = fra;
	}

	
	
	
	
	
	public String getLifetimerisk() {
		return lifetimerisk;
	}

	public void setLifetimerisk(String lifetimerisk) {
		this.lifetimerisk = lifetimerisk;
	}

	public String getDdescription() {
		return ddescription;
	}

	public void setDdescription(String ddescription) {
		this.ddescription = ddescription;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getFdname() {
		return fdname;
	}

	public void setFdname(String fdname) {
		this.fdname = fdname;
	}

	/**
	 * Prints only type, did, fdname and ddescription; the risk numbers are left out.
	 */
	@Override
	public String toString() {
		return "FdBean [type=" + type + ", did=" + did + ", fdname=" + fdname
				+ ", ddescription=" + ddescription + "]";
	}

}
