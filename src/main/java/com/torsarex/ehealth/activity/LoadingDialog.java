package com.torsarex.ehealth.activity;

import android.app.Dialog;
import android.content.Context;

import com.torsarex.ehealth.R;

/**
 * Small waiting dialog shown while a request runs: a spinner and "加载中...". A touch outside does
 * not close it; the back key does.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.ViewDialog);
		setContentView(R.layout.dialog_loading);
		// The back key still closes the dialog while a request runs. The callbacks dismiss it
		// again, and dismissing a closed dialog does nothing.
		setCanceledOnTouchOutside(false);
	}
}
