/*
 * Shows a titleless message dialog with an OK button and an optional cancel button. The setters
 * only store text and listeners in fields. onCreate, which runs when the dialog is first shown,
 * copies those fields into the views. So every setter must be called before the first show, and
 * later calls leave the views unchanged.
 */
package com.torsarex.ehealth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torsarex.ehealth.R;

public class CustomDialog extends Dialog {
	private TextView dialogMessage;
	private Button dialogOk;
	private Button dialogCancel;
	private String mMessage;
	private String ok;
	private String cancel;
	private android.view.View.OnClickListener okListener;
	private android.view.View.OnClickListener cancelListener;
	public CustomDialog(Context context) {
		super(context, R.style.Buwei_dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // This must come before setContentView, because Android rejects window feature requests
		 // once content has been set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.custom_dialog);
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸  
        // The dialog width is 80% of the screen width, so a 1080-pixel-wide screen gives an
        // 864-pixel dialog.
        lp.width = (int) (d.widthPixels * 0.8); 
        dialogWindow.setAttributes(lp);
        
		dialogMessage=(TextView) findViewById(R.id.dialog_message);
		dialogMessage.setText(mMessage);
		dialogOk=(Button) findViewById(R.id.dialog_ok);
		dialogOk.setText(ok);
		dialogOk.setOnClickListener(okListener);
		
		// A cancel label is what shows the second button, so setNegativeButton must be called with
		// a non-null name.
		if(cancel!=null){
			dialogCancel=(Button) findViewById(R.id.dialog_cencal);
			dialogCancel.setText(cancel);
			dialogCancel.setOnClickListener(cancelListener);
			dialogCancel.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMessage(String message) {
		mMessage=message;
	}
	
	/**
	 * Resolves the string resource through the dialog's context and stores it through the String
	 * overload.
	 */
	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
	
	public void setPositiveButton(String name,
            android.view.View.OnClickListener listener) {
		ok=name;
		okListener=listener;
	}
	
	public void setPositiveButton(int resId,
            android.view.View.OnClickListener listener) {
		setPositiveButton(getContext().getString(resId),listener);
	}
	
	public void setNegativeButton(String name,
            android.view.View.OnClickListener listener) {
		cancel=name;
		cancelListener=listener;
	}
	
	public void setNegativeButton(int resId,
            android.view.View.OnClickListener listener) {
		setNegativeButton(getContext().getString(resId),listener);
	}
}
