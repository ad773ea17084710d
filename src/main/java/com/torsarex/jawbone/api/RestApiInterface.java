package com.torsarex.jawbone.api;

import com.torsarex.jawbone.api.response.OauthAccessTokenResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Jawbone UP API calls (Retrofit 1.9, all asynchronous). The version the app passes is "v.1.1";
 * replies are handed over as untyped Gson maps.
 */
public interface RestApiInterface {

	/** 趋势: query end_date (yyyyMMdd), num_buckets. */
	@GET("/nudge/api/{version}/users/@me/trends")
	void getTrends(@Path("version") String version,
			@QueryMap HashMap<String, Object> queryParams,
			Callback<Object> callback);

	/** 运动事件: query start_time, end_time (Unix seconds). */
	@GET("/nudge/api/{version}/users/@me/moves")
	void getMoveEventsList(@Path("version") String version,
			@QueryMap HashMap<String, Integer> queryParams,
			Callback<Object> callback);

	/** 睡眠事件: query date (yyyyMMdd), or limit and page_token. */
	@GET("/nudge/api/{version}/users/@me/sleeps")
	void getSleepEventsList(@Path("version") String version,
			@QueryMap HashMap<String, Object> queryParams,
			Callback<Object> callback);

	/** 静息心率: query limit, page_token. */
	@GET("/nudge/api/{version}/users/@me/heartrates")
	void getHeartRate(@Path("version") String version,
			@QueryMap HashMap<String, Object> queryParams,
			Callback<Object> callback);

	/**
	 * Trades the OAuth code for a token (form POST to /auth/oauth2/token).
	 * <p>
	 * {@code void getAccessToken(String clientId, String clientSecret, String grantType, String code, Callback<OauthAccessTokenResponse> callback)}
	 * <p>
	 * grantType is "authorization_code" ({@code UpPlatformSdkConstants.GRANT_TYPE_AUTHORIZATION_CODE}).
	 */
	@FormUrlEncoded
	@POST("/auth/oauth2/token")
	void getAccessToken(@Field("client_id") String clientId,
			@Field("client_secret") String clientSecret,
			@Field("grant_type") String grantType,
			@Field("code") String code,
			Callback<OauthAccessTokenResponse> callback);
}
