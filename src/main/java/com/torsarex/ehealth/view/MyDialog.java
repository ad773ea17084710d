package com.torsarex.ehealth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.ehealth.R;

/**
 * Shows one message (the reason a sample was rejected) with an OK button that closes the dialog.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, String message) {
		super(context, R.style.ViewDialog);
		setContentView(R.layout.dialog_my);
		// 80% of the screen width, like CustomDialog.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.my_dialog_message)).setText(message);
		// Only OK closes it from inside. The back key still cancels it, as a Dialog is cancelable
		// by default.
		findViewById(R.id.my_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
