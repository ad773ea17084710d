/*
 * Groups an FDicItemName and an int FDicItemId with a list of FdBean items, filled either at once
 * by the three-argument constructor or later through setters.
 */
package com.torsarex.ehealth.bean;

import java.io.Serializable;
import java.util.List;

public class RiskAssessmentBean implements Serializable {
	
	private List<FdBean> fd;

	private String FDicItemName;
	private int FDicItemId;
	
	public RiskAssessmentBean(List<FdBean> fd, String fDicItemName,
			int fDicItemId) {
		super();
		this.fd = fd;
		this.FDicItemName = fDicItemName;
		this.FDicItemId = fDicItemId;
	}
	/**
	 * getFd returns null until setFd or the other constructor supplies a list.
	 */
	public RiskAssessmentBean() {
		super();
	}
	public List<FdBean> getFd() {
		return fd;
	}
	/**
	 * Stores the list reference itself, so later changes to that list show through getFd.
	 */
	public void setFd(List<FdBean> fd) {
		this.fd = fd;
	}
	public String getFDicItemName() {
		return FDicItemName;
	}
	public void setFDicItemName(String fDicItemName) {
		this.FDicItemName = fDicItemName;
	}
	public int getFDicItemId() {
		return FDicItemId;
	}
	public void setFDicItemId(int fDicItemId) {
		this.FDicItemId = fDicItemId;
	}
	@Override
	public String toString() {
		return "RiskAssessmentBean [fd=" + fd + ", FDicItemName=" + FDicItemName
				+ ", FDicItemId=" + FDicItemId + "]";
	}

	
	
	
}
