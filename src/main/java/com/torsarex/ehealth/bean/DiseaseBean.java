/*
 * Holds the descriptive and numeric fields of one disease, all as strings. There is only the
 * default constructor, so every field stays null until its setter runs. FuDiseaseDBean carries one
 * of these in its disease field.
 */
package com.torsarex.ehealth.bean;

public class DiseaseBean {

	/**
	 * Both risk values are plain text, and this class enforces no format on them.
	 */
	private String illnessrisk;//发病风险
	private String lifetimerisk;//一生风险

	private String fdname;//名称
	/**
	 * bigfrr and smallfrr are kept as text; nothing here checks that they parse as numbers.
	 */
	private String bigfrr;//发病率
	private String smallfrr;//发病率
	private String standard;//处理方案
	private String riskdescription;//风险说明
	private String ddescription;//疾病概论
	private String protect;//预防

	
	
	
	public String getIllnessrisk() {
		return illnessrisk;
	}

	public void setIllnessrisk(String illnessrisk) {
		this.illnessrisk = illnessrisk;
	}

	public String getLifetimerisk() {
		return lifetimerisk;
	}

	public void setLifetimerisk(String lifetimerisk) {
		this.lifetimerisk = lifetimerisk;
	}

	public String getFdname() {
		return fdname;
	}

	public void setFdname(String fdname) {
		this.fdname = fdname;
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

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getRiskdescription() {
		return riskdescription;
	}

	public void setRiskdescription(String riskdescription) {
		this.riskdescription = riskdescription;
	}

	public String getDdescription() {
		return ddescription;
	}

	public void setDdescription(String ddescription) {
		this.ddescription = ddescription;
	}

	public String getProtect() {
		return protect;
	}

	public void setProtect(String protect) {
		this.protect = protect;
	}
	
	
}
