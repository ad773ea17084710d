/*
 * Holds the result of an image upload: success is false and imageurl is null until each is set.
 */
package com.torsarex.ehealth.bean;

public class Imageuploads {

	private boolean success;//是否上传成功

	private String imageurl;//图片地址
	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
