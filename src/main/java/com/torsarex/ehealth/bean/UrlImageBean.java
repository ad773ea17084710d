/*
 * Pairs an image URL string with an int degree, 0 until set; serializable under a fixed
 * serialVersionUID of 1, with no toString.
 */
package com.torsarex.ehealth.bean;

import java.io.Serializable;

public class UrlImageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int degree;
	private String imgurl;
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	

}
