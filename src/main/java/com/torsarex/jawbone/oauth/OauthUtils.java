/*
 * Turns a client id, a redirect address and a list of scopes into an unbuilt Uri.Builder for the
 * Jawbone UP authorisation page, so a caller can still add to it before building.
 */
package com.torsarex.jawbone.oauth;

import android.net.Uri;

import com.torsarex.ehealth.Global;
import com.torsarex.jawbone.utils.UpPlatformSdkConstants.UpPlatformAuthScope;

import java.util.List;

/**
 * Builds the Jawbone UP authorisation address.
 */
public class OauthUtils {

	/**
	 * JAWBONE_ADDRESS/auth/oauth2/auth with response_type=code, client_id, scope (the scopes
	 * joined by spaces) and redirect_uri.
	 */
	public static Uri.Builder setOauthParameters(String clientId, String redirectUrl,
			List<UpPlatformAuthScope> authScope) {
		StringBuilder scope = new StringBuilder();
		for (UpPlatformAuthScope s : authScope) {
			// Spaces go only between scopes: scopes "x" and "y" give "x y", and an empty list
			// leaves scope empty.
			if (scope.length() > 0) {
				scope.append(' ');
			}
			scope.append(s.getScope());
		}
		// appendQueryParameter encodes each value, so the spaces in scope are escaped.
		return Uri.parse(Global.JAWBONE_ADDRESS + "/auth/oauth2/auth").buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("scope", scope.toString())
				.appendQueryParameter("redirect_uri", redirectUrl);
	}
}
