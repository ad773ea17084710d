/*
 * Adapter listing PspecialityBean items. Each row shows the item text and its level, and the level
 * label gets a background shape chosen from the level string.
 */
package com.torsarex.ehealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.PspecialityBean;

import java.util.List;

public class PersonCharAdapter extends BaseAdapter{
	private String name[] = {"近视眼","近视眼","近视眼","近视眼","近视眼","近视眼","近视眼","近视眼"};
	private String result[] = {"高","高","高","中","中","低","低","低"};
	private Context mContext;
	private List<PspecialityBean> list;

	public PersonCharAdapter(Context mContext,List<PspecialityBean> list) {
		super();
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewdHolder holder = null;
		// Only a new view is inflated and has its TextViews looked up; a recycled view reuses the
		// holder stored in its tag.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.item_personchar, null);
			holder = new ViewdHolder();
			holder.tv1 = (TextView) view.findViewById(R.id.personchar_tv1);
			holder.tv2 = (TextView) view.findViewById(R.id.personchar_tv2);
			view.setTag(holder);
		}else{
			holder = (ViewdHolder) view.getTag();
		}
		String level = list.get(position).getLevel();
		// An empty or null level clears the background, so a recycled view does not keep its old one.
		if(level != null && !level.equals("")){
			// '高' takes the high shape and '中' the middle one; any other non-empty value, not only
			// '低', takes the low one.
			if(level.equals("高")){
				holder.tv2.setBackgroundResource(R.drawable.personchar_high_shap);
			}else if(level.equals("中")){
				holder.tv2.setBackgroundResource(R.drawable.personchar_middle_shap);
			}else{
				holder.tv2.setBackgroundResource(R.drawable.personchar_low_shap);
			}
		}else{
			holder.tv2.setBackgroundResource(0);
		}

		holder.tv1.setText(list.get(position).getItem());
		// The level text is shown as given; a null level leaves the label empty.
		holder.tv2.setText(level);
		return view;
	}
	
	class ViewdHolder{
		private TextView tv1,tv2;
	}

}
