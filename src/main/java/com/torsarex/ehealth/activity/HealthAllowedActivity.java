/*
 * Shows four radio-button questions for a health report and returns four numeric factors to the
 * screen that started it for a result. Earlier answers are restored only if they were saved on the
 * same calendar day. submit reads the selected index in each group, saves those indexes through
 * HealthReportedHelper, maps each one to a factor, and returns the factors as extras DD, WW, PP
 * and SS before finishing.
 */
package com.torsarex.ehealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsarex.ehealth.HealthReportedHelper;
import com.torsarex.ehealth.R;

import java.util.Calendar;

/**
 * 健康填报页面
 * 
 * 
 */
public class HealthAllowedActivity extends BaseActivity {

	/**
	 * Kept in the same order as the ids in initView and the saved option indexes.
	 */
	private RadioGroup[] radioGroups = new RadioGroup[4];

	public static void actionStart(BaseActivity activity, int requestCode) {
		Intent i = new Intent(activity, HealthAllowedActivity.class);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_allowed);
		initToolbar("健康填报", true);
		initView();
	}

	private void initView() {
		int[] radioGroupId = { R.id.allowed_radiogroup_1,
				R.id.allowed_radiogroup_2, R.id.allowed_radiogroup_3,
				R.id.allowed_radiogroup_4 };
		long savedTime = HealthReportedHelper.getAllowedTime(this);
		Calendar calendar = Calendar.getInstance();
		int newYear = calendar.get(Calendar.YEAR);
		int newTime = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(savedTime);
		int oldTime = calendar.get(Calendar.DAY_OF_YEAR);
		boolean restoreSaved = true;
		// 只恢复当天保存的选项
		if (calendar.get(Calendar.YEAR) != newYear || oldTime < newTime) {
			restoreSaved = false;
		}
		int[] savedOptions = HealthReportedHelper.getAllowedOptions(this);
		for (int i = 0; i < radioGroupId.length; i++) {
			radioGroups[i] = (RadioGroup) findViewById(radioGroupId[i]);
			// A saved value of -1 means no answer was stored for that group; any other value is
			// used as the child position of the button to check.
			if (restoreSaved && savedOptions[i] != -1) {
				((RadioButton) radioGroups[i].getChildAt(savedOptions[i]))
						.setChecked(true);
			}
		}
	}

	public void submit(View v) {
		getLoadingDialog().show();
		int D = 0;
		int W = 0;
		int P = 0;
		int S = 0;
		// All four groups are scanned using the child count of the first group, so each group
		// needs at least that many RadioButton children. A group with nothing checked keeps index
		// 0, the same as choosing its first option.
		for (int i = 0; i < radioGroups[0].getChildCount(); i++) {
			if (((RadioButton) radioGroups[0].getChildAt(i)).isChecked()) {
				D = i;
			}
			if (((RadioButton) radioGroups[1].getChildAt(i)).isChecked()) {
				W = i;
			}
			if (((RadioButton) radioGroups[2].getChildAt(i)).isChecked()) {
				P = i;
			}
			if (((RadioButton) radioGroups[3].getChildAt(i)).isChecked()) {
				S = i;
			}
		}
		HealthReportedHelper.setAllowedOptions(this, D, W, P, S);
		float DD = 0;
		float WW = 0;
		float PP = 0;
		float SS = 0;
		// In the first three groups, indexes 0 to 4 map to 0.6, 0.7, 0.8, 0.9 and 1.0; for
		// example, a D of 2 gives 0.8. Any other index leaves the factor at 0.
		switch (D) {
		case 0:
			DD = 0.6f;
			break;
		case 1:
			DD = 0.7f;
			break;
		case 2:
			DD = 0.8f;
			break;
		case 3:
			DD = 0.9f;
			break;
		case 4:
			DD = 1f;
			break;
		}
		switch (W) {
		case 0:
			WW = 0.6f;
			break;
		case 1:
			WW = 0.7f;
			break;
		case 2:
			WW = 0.8f;
			break;
		case 3:
			WW = 0.9f;
			break;
		case 4:
			WW = 1f;
			break;
		}
		switch (P) {
		case 0:
			PP = 0.6f;
			break;
		case 1:
			PP = 0.7f;
			break;
		case 2:
			PP = 0.8f;
			break;
		case 3:
			PP = 0.9f;
			break;
		case 4:
			PP = 1f;
			break;
		}
		// The last group uses its own scale: indexes 0 to 4 map to 0.4, 0.5, 0.6, 0.8 and 1.0.
		switch (S) {
		case 0:
			SS = 0.4f;
			break;
		case 1:
			SS = 0.5f;
			break;
		case 2:
			SS = 0.6f;
			break;
		case 3:
			SS = 0.8f;
			break;
		case 4:
			SS = 1f;
			break;
		}
		Intent data = new Intent();
		data.putExtra("DD", DD);
		data.putExtra("WW", WW);
		data.putExtra("PP", PP);
		data.putExtra("SS", SS);
		getLoadingDialog().dismiss();
		// The caller reads the four factors from the result intent under the keys DD, WW, PP and
		// SS.
		setResult(RESULT_OK, data);
		finish();
	}
}
