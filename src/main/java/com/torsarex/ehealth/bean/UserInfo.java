/*
 * Holds one user's profile and session data as plain fields with a getter and setter each, so
 * values pass through unchanged. Numeric fields default to 0 and strings to null. Nothing here
 * ties related fields together, such as FState with state, or the login flag with token.
 */
package com.torsarex.ehealth.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserInfo implements Serializable {

	/**
	 * An int here, whereas ReagentboxBean keeps its user id as a String, so moving a value between
	 * them needs explicit conversion.
	 */
	private int FUserId; // id

	private String FPhoneNo; // 手机号
	private String FName; // 用户名
	/**
	 * Stored as an int with no range check, so any code value is accepted.
	 */
	private int FSex; // 性别
	/**
	 * Height is text rather than a number, unlike FSex, which is an int.
	 */
	private String Fheight; // 身高
	private String FAddress; // 地址
	private String FEmail; // 邮箱
	private String FBirthday; // 生日
	private String FCreateTime; // 创建时间
	private String FPassword; // 密码
	private int FAgreement1; // 协议
	/**
	 * Same name and type as ReagentboxBean.fqrcode, as is fboxid below.
	 */
	private String fqrcode; // 二维码
	private String FPhotoPath; // 头像地址
	private String FUpdateTime; // 修改时间
	private String token; // token串
	private int FState;
	private String state;
	private String fboxid; // 试剂盒ID
	private String url;
	
	/**
	 * Named isLogin, so its accessors are isLogin and setLogin rather than getIsLogin; false until
	 * set.
	 */
	private boolean isLogin;
	
	

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Only sets the in-memory flag; it changes no other field.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public int getFUserId() {
		return FUserId;
	}

	public void setFUserId(int fUserId) {
		FUserId = fUserId;
	}

	public String getFPhoneNo() {
		return FPhoneNo;
	}

	public void setFPhoneNo(String fPhoneNo) {
		FPhoneNo = fPhoneNo;
	}

	public String getFName() {
		return FName;
	}

	public void setFName(String fName) {
		FName = fName;
	}

	public int getFSex() {
		return FSex;
	}

	public void setFSex(int fSex) {
		FSex = fSex;
	}

	public String getFheight() {
		return Fheight;
	}

	public void setFheight(String fheight) {
		Fheight = fheight;
	}

	public String getFAddress() {
		return FAddress;
	}

	public void setFAddress(String fAddress) {
		FAddress = fAddress;
	}

	public String getFEmail() {
		return FEmail;
	}

	public void setFEmail(String fEmail) {
		FEmail = fEmail;
	}

	public String getFBirthday() {
		return FBirthday;
	}

	public void setFBirthday(String fBirthday) {
		FBirthday = fBirthday;
	}

	public String getFCreateTime() {
		return FCreateTime;
	}

	public void setFCreateTime(String fCreateTime) {
		FCreateTime = fCreateTime;
	}

	public String getFPassword() {
		return FPassword;
	}

	public void setFPassword(String fPassword) {
		FPassword = fPassword;
	}

	public int getFAgreement1() {
		return FAgreement1;
	}

	public void setFAgreement1(int fAgreement1) {
		FAgreement1 = fAgreement1;
	}

	public String getFqrcode() {
		return fqrcode;
	}

	public void setFqrcode(String fqrcode) {
		this.fqrcode = fqrcode;
	}

	public String getFPhotoPath() {
		return FPhotoPath;
	}

	public void setFPhotoPath(String fPhotoPath) {
		FPhotoPath = fPhotoPath;
	}

	public String getFUpdateTime() {
		return FUpdateTime;
	}

	public void setFUpdateTime(String fUpdateTime) {
		FUpdateTime = fUpdateTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getFState() {
		return FState;
	}

	public void setFState(int fState) {
		FState = fState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFboxid() {
		return fboxid;
	}

	public void setFboxid(String fboxid) {
		this.fboxid = fboxid;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Lists the nineteen fields from FUserId to url in declaration order; isLogin is the one field
	 * not shown.
	 */
	@Override
	public String toString() {
		return "UserInfo [FUserId=" + FUserId + ", FPhoneNo=" + FPhoneNo
				+ ", FName=" + FName + ", FSex=" + FSex + ", Fheight="
				+ Fheight + ", FAddress=" + FAddress + ", FEmail=" + FEmail
				+ ", FBirthday=" + FBirthday + ", FCreateTime=" + FCreateTime
				+ ", FPassword=" + FPassword + ", FAgreement1=" + FAgreement1
				+ ", fqrcode=" + fqrcode + ", FPhotoPath=" + FPhotoPath
				+ ", FUpdateTime=" + FUpdateTime + ", token=" + token
				+ ", FState=" + FState + ", state=" + state + ", fboxid="
				+ fboxid + ", url=" + url + "]";
	}

}
