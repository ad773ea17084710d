package com.torsarex.jawbone.utils;

/**
 * Jawbone UP platform constants: the OAuth scopes and the values of the token exchange.
 */
public class UpPlatformSdkConstants {

	/** 应用密钥 (placeholder; goes with the client id "YOUR_CLIENT_ID" used by HealthWayFragment) */
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/** grant_type of the code-for-token exchange */
	public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

	/**
	 * Scopes an app can ask for; getScope() is the text sent in the "scope" parameter.
	 */
	public enum UpPlatformAuthScope {
		/** Every scope: basic, extended, move, sleep and heart rate reads. */
		ALL("basic_read extended_read move_read sleep_read heartrate_read");

		private final String scope;

		/**
		 * ALL is the only constant, so getScope() on it always returns all five read scopes as one
		 * space-separated string.
		 */
		UpPlatformAuthScope(String scope) {
			this.scope = scope;
		}

		public String getScope() {
			return scope;
		}
	}
}
