/*
 * Builds a bottom-pinned, full-width sheet with a cancel button, and addSheetItem appends rows to
 * the items container. It returns the dialog so calls can be chained. The field count is shared
 * state: it numbers each row and decides whether a divider goes before it.
 */
package com.torsarex.ehealth.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.ehealth.R;

/**
 * Sheet of choices at the bottom of the screen with a cancel button under them. Items are added in
 * order; a tap closes the sheet and reports the item's position, counted from 1.
 */
public class ActionSheetDialog extends Dialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private LinearLayout items;
	private int count;

	public ActionSheetDialog(Context context) {
		super(context, R.style.ViewDialog);
		setContentView(R.layout.dialog_action_sheet);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		items = (LinearLayout) findViewById(R.id.action_sheet_items);
		findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
		// Dividers go before every item but the first, so n items get n-1 dividers.
		if (count > 0) {
			LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_sheet_divider, items, true);
		}
		// With attachToRoot false, inflate returns the TextView itself rather than the container,
		// so the cast holds; the row is added at the end.
		TextView item = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_action_sheet_item, items, false);
		item.setText(text);
		// Each row captures its own number: the first gets 1, the second 2, as getIconDialog's
		// callers expect.
		final int which = ++count;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs.
				dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		items.addView(item);
		return this;
	}
}
