/*
 * Holds an OAuth 2.0 token response, where expires_in is the token lifetime in seconds.
 */
package com.torsarex.jawbone.api.response;

public class OauthAccessTokenResponse {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String token_type;
}
