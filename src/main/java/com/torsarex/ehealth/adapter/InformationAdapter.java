package com.torsarex.ehealth.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.Information;

import java.util.List;

/**
 * 健康资讯列表: each row shows the title and the beginning of the article as plain text.
 */
public class InformationAdapter extends BaseAdapter {

	private List<Information> list;

	/**
	 * Keeps the list given, so changes to it show after notifyDataSetChanged.
	 */
	public InformationAdapter(List<Information> list) {
		// The list must not be null, because getCount calls size() on it.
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
		// A recycled row reuses its holder, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_information, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_information_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_information_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Information info = list.get(position);
		holder.name.setText(info.getName());
		// The content may be HTML; the row shows its text only, cut to two lines by the layout.
		String content = info.getContent();
		// Null content shows as empty. trim() removes the line breaks that fromHtml adds after
		// paragraphs.
		holder.content.setText(content == null ? "" : Html.fromHtml(content).toString().trim());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView content;
	}
}
