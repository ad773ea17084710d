/*
 * Shows a URL passed in the launching intent inside a WebView with JavaScript enabled, with an
 * optional toolbar title. The actionStart overloads place the URL and title in the extras.
 * onCreate reads the title and prepares the WebView, and onStart loads the URL.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torsarex.ehealth.R;

public class LocalWebActivity extends BaseActivity {

	public static final String EXTRAS_AGREENMENT_FILE_URL = "file_url";
	public static final String EXTRAS_TITLE = "title";
	private static final String TAG = LocalWebActivity.class.getName();

	WebView mWebView;

	Handler mHandler = new Handler();

	/** 显示web */
	public static void actionStart(Context fromActivity, String file) {
		Intent i = new Intent(fromActivity, LocalWebActivity.class);
		Bundle bundle = new Bundle();
		// The String value is stored with putSerializable under the same key that getStringExtra
		// later reads.
		bundle.putSerializable(EXTRAS_AGREENMENT_FILE_URL, file);
		i.putExtras(bundle);
		fromActivity.startActivity(i);
	}

	/** 显示web */
	public static void actionStart(Context fromActivity, String file, String title) {
		Intent i = new Intent(fromActivity, LocalWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRAS_AGREENMENT_FILE_URL, file);
		bundle.putSerializable(EXTRAS_TITLE, title);
		i.putExtras(bundle);
		fromActivity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localweb);

		String titleStr = getIntent().getStringExtra(EXTRAS_TITLE);
		initToolbar(titleStr,true);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings wSet = mWebView.getSettings();
		wSet.setJavaScriptEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible again, so the page is reloaded from
		// the URL every time. A missing URL leaves the WebView blank.
		String url = getIntent().getStringExtra(
				EXTRAS_AGREENMENT_FILE_URL);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

}
