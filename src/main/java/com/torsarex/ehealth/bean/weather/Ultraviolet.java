package com.torsarex.ehealth.bean.weather;

/**
 * 紫外线指数: the short rating and the advice text.
 */
public class Ultraviolet {
	/**
	 * Short rating for a label; txt holds the longer advice.
	 */
	private String brf; // 简介
	private String txt; // 详细描述

	public String getBrf() {
		return brf;
	}

	public String getTxt() {
		return txt;
	}

}
