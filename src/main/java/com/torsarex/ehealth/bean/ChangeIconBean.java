/*
 * Carries a phone number together with a photo path as two strings; toString prints both.
 */
package com.torsarex.ehealth.bean;

public class ChangeIconBean {

	private String FPhoneNo;
	private String FPhotoPath;
	
	
	
	public ChangeIconBean() {
		super();
	}
	/**
	 * Assigns both values as given, with no checks, so either one may be null.
	 */
	public ChangeIconBean(String fPhoneNo, String fPhotoPath) {
		super();
		FPhoneNo = fPhoneNo;
		FPhotoPath = fPhotoPath;
	}
	public String getFPhoneNo() {
		return FPhoneNo;
	}
	public void setFPhoneNo(String fPhoneNo) {
		FPhoneNo = fPhoneNo;
	}
	
	public String getFPhotoPath() {
		return FPhotoPath;
	}
	public void setFPhotoPath(String fPhotoPath) {
		FPhotoPath = fPhotoPath;
	}
	@Override
	public String toString() {
		return "ChangeIconBean [FPhoneNo=" + FPhoneNo + ", FPhotoPath="
				+ FPhotoPath + "]";
	}
	
	
	
}
