/*
 * Holds a single Ultraviolet value for weather suggestions, with a getter, setter and debug
 * string.
 */
package com.torsarex.ehealth.bean.weather;

public class Suggestion {
	private Ultraviolet uv;

	public Ultraviolet getUv() {
		return uv;
	}

	public void setUv(Ultraviolet uv) {
		this.uv = uv;
	}

	@Override
	public String toString() {
		return "Suggestion [uv=" + uv + "]";
	}
	
}
