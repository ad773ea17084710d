/*
 * Holds one user's profile as strings, built either empty, which leaves every field null, or from
 * eight values at once. The accessors read and replace each field without checks.
 */
package com.torsarex.ehealth.bean;

public class PersonDataBean {

	private String FName;//姓名

	private String FEmail;//Email

	private String FUserId;//账号

	private String FPhoneNo;//手机号

	private String FAddress;//住址

	/**
	 * Kept as text; no date format is checked here.
	 */
	private String FBirthday;//生日

	private String FPhotoPath;//头像地址

	private String FSex;//性别
	
	/**
	 * Fheight is left out of both the eight-argument constructor and toString, so it is set only
	 * through setFheight and stays null otherwise.
	 */
	private String Fheight;
	
	
	
	
	public String getFheight() {
		return Fheight;
	}

	public void setFheight(String fheight) {
		Fheight = fheight;
	}

	public PersonDataBean() {
		super();
	}

	/**
	 * All eight parameters are Strings, so passing them in the wrong order still compiles. The
	 * order is name, email, user id, phone, address, birthday, photo path, sex.
	 */
	public PersonDataBean(String fName, String fEmail, String fUserId,
			String fPhoneNo, String fAddress, String fBirthday,
			String fPhotoPath, String fSex) {
		super();
		FName = fName;
		FEmail = fEmail;
		FUserId = fUserId;
		FPhoneNo = fPhoneNo;
		FAddress = fAddress;
		FBirthday = fBirthday;
		FPhotoPath = fPhotoPath;
		FSex = fSex;
	}

	public String getFName() {
		return FName;
	}

	public void setFName(String fName) {
		FName = fName;
	}

	public String getFEmail() {
		return FEmail;
	}

	public void setFEmail(String fEmail) {
		FEmail = fEmail;
	}

	public String getFUserId() {
		return FUserId;
	}

	public void setFUserId(String fUserId) {
		FUserId = fUserId;
	}

	public String getFPhoneNo() {
		return FPhoneNo;
	}

	public void setFPhoneNo(String fPhoneNo) {
		FPhoneNo = fPhoneNo;
	}

	public String getFAddress() {
		return FAddress;
	}

	public void setFAddress(String fAddress) {
		FAddress = fAddress;
	}

	public String getFBirthday() {
		return FBirthday;
	}

	public void setFBirthday(String fBirthday) {
		FBirthday = fBirthday;
	}

	public String getFPhotoPath() {
		return FPhotoPath;
	}

	public void setFPhotoPath(String fPhotoPath) {
		FPhotoPath = fPhotoPath;
	}

	public String getFSex() {
		return FSex;
	}

	public void setFSex(String fSex) {
		FSex = fSex;
	}

	@Override
	public String toString() {
		return "personDataBean [FName=" + FName + ", FEmail=" + FEmail
				+ ", FUserId=" + FUserId + ", FPhoneNo=" + FPhoneNo
				+ ", FAddress=" + FAddress + ", FBirthday=" + FBirthday
				+ ", FPhotoPath=" + FPhotoPath + ", FSex=" + FSex + "]";
	}
	
	
	
	
	
	
	
}
