package com.torsarex.jawbone.api;

import com.torsarex.ehealth.Global;

import retrofit.RestAdapter;

/**
 * Holds the Retrofit objects for the Jawbone UP API at Global.JAWBONE_ADDRESS; they are built
 * again when that address changes. One request interceptor carries the access token for all.
 * <p>
 * Token exchange: {@code ApiManager.getRestApiInterface().getAccessToken(String clientId,
 * String clientSecret, String grantType, String code, Callback<OauthAccessTokenResponse> callback)}.
 */
public class ApiManager {

	private static RestApiInterface restApiInterface;
	private static String endpoint;
	/**
	 * Shared across rebuilds, so a token set once stays on requests after the address changes.
	 */
	private static ApiHeaders requestInterceptor = new ApiHeaders();

	public static synchronized RestApiInterface getRestApiInterface() {
		// Rebuilt when Global.JAWBONE_ADDRESS differs from the address used last. Synchronized so
		// two threads never build it at once.
		if (restApiInterface == null || endpoint == null
				|| !endpoint.equals(Global.JAWBONE_ADDRESS)) {
			endpoint = Global.JAWBONE_ADDRESS;
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(endpoint)
					.setRequestInterceptor(requestInterceptor)
					.build();
			restApiInterface = restAdapter.create(RestApiInterface.class);
		}
		return restApiInterface;
	}

	public static ApiHeaders getRequestInterceptor() {
		return requestInterceptor;
	}
}
