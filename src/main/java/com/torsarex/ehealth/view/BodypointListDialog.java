package com.torsarex.ehealth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.adapter.BodyDialogDialogAdapter;
import com.torsarex.ehealth.bean.FdBean;

import java.util.List;

/**
 * Lists the diseases of one body part: the part's name as title, then one row per FdBean through
 * BodyDialogDialogAdapter. A touch outside or the back key closes it.
 */
public class BodypointListDialog extends Dialog {

	public BodypointListDialog(Context context, String title, List<FdBean> list, int theme) {
		super(context, theme);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bodypoint_list);
		// Width is 80% of the screen, e.g. 864 px on a 1080 px screen; the height follows the
		// list.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.bodypoint_title)).setText(title);
		((ListView) findViewById(R.id.bodypoint_list)).setAdapter(new BodyDialogDialogAdapter(context, list));
	}
}
