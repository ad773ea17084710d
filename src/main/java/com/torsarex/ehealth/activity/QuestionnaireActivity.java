/*
 * Hosts QuestionnaireFragment below a toolbar; the screen itself only adds the fragment to its
 * container.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.fragment.QuestionnaireFragment;

/**
 * 健康问卷：在个人中心查看问卷（只对 state 为 "0" 的用户显示，问卷只读）
 */
public class QuestionnaireActivity extends BaseActivity {

	public static void actionStart(Context context) {
		Intent i = new Intent(context, QuestionnaireActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		initToolbar(R.string.questionnaire_title, true);
		// The fragment is restored by the fragment manager after a restart.
		if (savedInstanceState == null) {
			// Added only on a fresh start; adding it again after a restart would put a second copy
			// over the restored one.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.questionnaire_container, new QuestionnaireFragment())
					.commit();
		}
	}
}
