package com.torsarex.jawbone.api;

import retrofit.RequestInterceptor;

/**
 * Adds "Authorization: Bearer &lt;token&gt;" to every Jawbone UP request once a token is set.
 */
public class ApiHeaders implements RequestInterceptor {

	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public void intercept(RequestFacade request) {
		// No header is added before a token is set, so the token exchange itself goes out without
		// one.
		if (accessToken != null) {
			request.addHeader("Authorization", "Bearer " + accessToken);
		}
	}
}
