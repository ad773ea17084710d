package com.torsarex.ehealth.utils;

/**
 * Receives the raw response string from an asynchronous request.
 */
public interface ResultCallback {

	/**
	 * 回调函数
	 * 
	 * @param result
	 */
	public void callback(final String result);
}
