/*
 * Article detail screen: actionStart packs the title and the HTML body into extras. onCreate puts
 * the title on the toolbar and renders the body into the content view through Html.fromHtml.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.torsarex.ehealth.R;

/**
 * 资讯详情：标题 + 正文（HTML）
 */
public class InformationDetailsActivity extends BaseActivity {

	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_CONTENT = "content";

	public static void actionStart(Context context, String name, String content) {
		Intent i = new Intent(context, InformationDetailsActivity.class);
		i.putExtra(EXTRA_NAME, name);
		i.putExtra(EXTRA_CONTENT, content);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_details);
		initToolbar(getIntent().getStringExtra(EXTRA_NAME), true);

		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		TextView text = (TextView) findViewById(R.id.information_content);
		// Without a body, the content view keeps whatever the layout gives it.
		if (content != null) {
			text.setText(Html.fromHtml(content));
		}
	}
}
