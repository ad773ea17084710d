package com.torsarex.ehealth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.Subscription;

import java.util.List;

/**
 * 订阅列表: each row shows a topic name and a check box that follows the item's check flag. The
 * row's tag is its ViewHolder.
 */
public class SubscriptionAdapter extends BaseAdapter {

	private List<Subscription> list;

	/**
	 * Keeps the list given, so changes to it show after notifyDataSetChanged.
	 */
	public SubscriptionAdapter(List<Subscription> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_subscription, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_subscription_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_subscription_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subscription item = list.get(position);
		holder.name.setText(item.getFDicItemName());
		// Set on every bind because rows are reused; otherwise a recycled row would show the
		// previous item's state. The box has no listener, so it never writes the item's flag.
		holder.checkBox.setChecked(item.isCheck());
		return convertView;
	}

	/**
	 * Public so callers can reach the check box through the row's tag.
	 */
	public static class ViewHolder {
		public TextView name;
		public CheckBox checkBox;
	}
}
