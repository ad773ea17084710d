package com.torsarex.ehealth.bean;

/**
 * One of the user's high-risk diseases; only the name is sent.
 */
public class HighRisk {

	/**
	 * Only the name is read from each entry.
	 */
	private String name; // 疾病名称

	public String getName() {
		return name;
	}

}
