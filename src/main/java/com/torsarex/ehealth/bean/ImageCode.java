/*
 * Holds an image string and its imagetoken; the token's accessors are named getToken and setToken
 * rather than after the field.
 */
package com.torsarex.ehealth.bean;

public class ImageCode {

	private String imagetoken;
	
	private String image;

	public String getToken() {
		return imagetoken;
	}

	public void setToken(String token) {
		this.imagetoken = token;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	
}
