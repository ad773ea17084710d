package com.torsarex.jawbone.oauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.activity.BaseActivity;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.jawbone.api.ApiManager;
import com.torsarex.jawbone.api.response.OauthAccessTokenResponse;
import com.torsarex.jawbone.utils.UpPlatformSdkConstants;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Jawbone 登录：网页中完成授权，截获带 code 的回调地址，换取 access_token 并保存。
 * Started with the extras "auth_uri" (the authorisation Uri) and "flag" (handed back as is).
 */
public class OauthWebViewActivity extends BaseActivity {

	private String clientId;
	private String redirectUri;
	/** The redirect was caught; later page events are ignored. */
	private boolean codeReceived;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauth);
		initToolbar(R.string.oauth_title, true);

		// The client id and the redirect address are the ones the authorisation Uri carries.
		Uri authUri = getIntent().getParcelableExtra("auth_uri");
		clientId = authUri.getQueryParameter("client_id");
		// redirectUri decides which loads count as the redirect. If auth_uri lacks it, no address
		// ever matches.
		redirectUri = authUri.getQueryParameter("redirect_uri");

		WebView webView = (WebView) findViewById(R.id.oauth_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isRedirect(url)) {
					onRedirect(url);
					// true keeps the WebView from loading the redirect address.
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Some WebViews follow the server's redirect without asking
				// shouldOverrideUrlLoading; the redirect address itself is never loaded.
				if (isRedirect(url)) {
					view.stopLoading();
					onRedirect(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		// Starts the flow; either callback above catches the redirect.
		webView.loadUrl(authUri.toString());
	}

	private boolean isRedirect(String url) {
		return url != null && redirectUri != null && url.startsWith(redirectUri);
	}

	/**
	 * The redirect carries code=... when the user allowed access, or an error otherwise; without
	 * a code the login ends cancelled.
	 */
	private void onRedirect(String url) {
		// Both callbacks may report the same redirect. Only the first is handled, so the code is
		// traded once.
		if (codeReceived) {
			return;
		}
		codeReceived = true;
		// Without a code the user refused, or the server sent back an error.
		String code = Uri.parse(url).getQueryParameter("code");
		if (code == null) {
			Util.Toast(this, getString(R.string.oauth_failed));
			finish();
			return;
		}
		getAccessToken(code);
	}

	private void getAccessToken(String code) {
		getLoadingDialog().show();
		ApiManager.getRestApiInterface().getAccessToken(clientId,
				UpPlatformSdkConstants.CLIENT_SECRET,
				UpPlatformSdkConstants.GRANT_TYPE_AUTHORIZATION_CODE, code,
				new Callback<OauthAccessTokenResponse>() {
					@Override
					public void success(OauthAccessTokenResponse result, Response response) {
						if (removeLoadingDialog()) {
							return;
						}
						if (result == null || result.access_token == null) {
							Util.Toast(OauthWebViewActivity.this, getString(R.string.oauth_failed));
							finish();
							return;
						}
						// commit writes synchronously, so the token is stored before the result
						// goes back.
						PreferenceManager.getDefaultSharedPreferences(OauthWebViewActivity.this)
								.edit().putString("access_token", result.access_token).commit();
						// Later Jawbone requests carry the new token through the shared
						// interceptor.
						ApiManager.getRequestInterceptor().setAccessToken(result.access_token);

						Intent data = new Intent();
						// flag is handed back unchanged, and is false if the caller gave none.
						data.putExtra("flag", getIntent().getBooleanExtra("flag", false));
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						if (removeLoadingDialog()) {
							return;
						}
						Util.Toast(OauthWebViewActivity.this, getString(R.string.oauth_failed));
						finish();
					}
				});
	}
}
