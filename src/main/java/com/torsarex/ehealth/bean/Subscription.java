/*
 * Pairs a check flag, false until set, with FDicItemId and FDicItemName; the id is a String here,
 * while RiskAssessmentBean keeps it as an int.
 */
package com.torsarex.ehealth.bean;

public class Subscription {

	private boolean check; // 选中

	private String FDicItemId; // ID
	private String FDicItemName; // 名称

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getFDicItemId() {
		return FDicItemId;
	}

	public void setFDicItemId(String fDicItemId) {
		FDicItemId = fDicItemId;
	}

	public String getFDicItemName() {
		return FDicItemName;
	}

	public void setFDicItemName(String fDicItemName) {
		FDicItemName = fDicItemName;
	}

	/**
	 * Lists all three fields, check included.
	 */
	@Override
	public String toString() {
		return "Subscription [check=" + check + ", FDicItemId=" + FDicItemId
				+ ", FDicItemName=" + FDicItemName + "]";
	}

}
