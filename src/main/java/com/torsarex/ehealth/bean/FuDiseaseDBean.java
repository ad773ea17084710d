/*
 * Links a disease id and its frr and fra values with three standard values and a nested
 * DiseaseBean, all stored without checks.
 */
package com.torsarex.ehealth.bean;

public class FuDiseaseDBean {
	/**
	 * These fields have no access modifier, so classes in this package can read and write them
	 * directly.
	 */
	String did;
	String frr;
	String fra;
	String bigstandard;//高风险标准值
	String standard;//低风险标准值
	String smallstandard;//中风险标准值
	DiseaseBean disease;
	public String getBigstandard() {
		return bigstandard;
	}
	public void setBigstandard(String bigstandard) {
		this.bigstandard = bigstandard;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public String getFra() {
		return fra;
	}
	public void setFra(String fra) {
		this.fra = fra;
	}
	public String getFrr() {
		return frr;
	}
	public void setFrr(String frr) {
		this.frr = frr;
	}
	public String getSmallstandard() {
		return smallstandard;
	}
	public void setSmallstandard(String smallstandard) {
		this.smallstandard = smallstandard;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	/**
	 * Returns the held DiseaseBean itself, so changes made to it show up here.
	 */
	public DiseaseBean getDisease() {
		return disease;
	}
	public void setDisease(DiseaseBean disease) {
		this.disease = disease;
	}
	
	
	
	
}
