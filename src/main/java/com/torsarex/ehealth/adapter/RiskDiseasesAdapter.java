/*
 * Draws one risk row per FdBean, with the disease name, the frr value and two ProgressWheel2
 * rings. The first ring is always half filled (180) in a fixed colour. The second ring takes its
 * colour from type and its progress from frr scaled against smallfrr and bigfrr, where 180 stands
 * for an frr of 1. An frr of 999 shows a fixed label with full progress and hides the comparison
 * rows.
 */
package com.torsarex.ehealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.FdBean;
import com.torsarex.ehealth.view.ProgressWheel2;

import java.util.List;

public class RiskDiseasesAdapter extends BaseAdapter {

	private Context mContext;
	private List<FdBean> list;

	public RiskDiseasesAdapter(Context mContext, List<FdBean> list_bean) {
		this.mContext = mContext;
		this.list = list_bean;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewdHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_personchar, null);
			holder = new ViewdHolder();
			
			holder.risk_ave_ll=(LinearLayout) convertView.findViewById(R.id.risk_ave_ll);
			holder.risk_you_ll=(LinearLayout) convertView.findViewById(R.id.risk_you_ll);
			holder.risk_you=(TextView)convertView.findViewById(R.id.risk_you);
			holder.risk_ave=(TextView)convertView.findViewById(R.id.risk_ave);
			holder.risk_wheel1 = (ProgressWheel2) convertView
					.findViewById(R.id.risk_wheel1);
			holder.risk_wheel2 = (ProgressWheel2) convertView
					.findViewById(R.id.risk_wheel2);
			holder.risk_name = (TextView) convertView
					.findViewById(R.id.risk_name);

			convertView.setTag(holder);

		} else {
			holder = (ViewdHolder) convertView.getTag();
		}

		// Both rows are made visible again on every bind because the 999 case hides them, and a
		// recycled view would otherwise keep them hidden.
		holder.risk_ave_ll.setVisibility(View.VISIBLE);
		holder.risk_you_ll.setVisibility(View.VISIBLE);
		
		
		
		// 充满色
		holder.risk_wheel1.setBarColor(mContext.getResources().getColor(
				R.color.risk_ningmenghuang));

		// 现有进度
		holder.risk_wheel2.setText(list.get(position).getFrr());

		// Type "2" is orange, and any other non-empty value but "1" is green. "1", null or empty
		// take the ring's own colour, set first so a recycled row does not keep its old one.
		String type = list.get(position).getType();
		holder.risk_wheel2.setBarColor(mContext.getResources().getColor(
				R.color.view_wheel_bar));

		if (type != null && !type.equals("")) {
			if (type.equals("2")) {
				holder.risk_wheel2.setBarColor(mContext.getResources().getColor(
						R.color.risk_chengse));
			} else if (!type.equals("1")) {
				holder.risk_wheel2.setBarColor(mContext.getResources().getColor(
						R.color.risk_green));
			}
		}

		holder.risk_name.setText(list.get(position).getFdname());

		// frr must parse as a double, or parseDouble throws. The int cast means any value from 999
		// up to just under 1000 takes the label branch.
		double person = Double.parseDouble(list.get(position).getFrr());
		if ((int)person == 999) {
			// Replaces the number set as text above; smallfrr and bigfrr are not parsed in this
			// branch.
			holder.risk_wheel2.setText("阳性");
			holder.risk_ave_ll.setVisibility(View.GONE);
			holder.risk_you_ll.setVisibility(View.GONE);
			holder.risk_wheel1.setProgress(180);
			holder.risk_wheel2.setProgress(360);

		} else {
			double Smallfrr = Double.parseDouble(list.get(position)
					.getSmallfrr());
			double Bigfrr = Double.parseDouble(list.get(position).getBigfrr());
			double lenghtValue;
			double percentValue;
			double plansValue;
			holder.risk_you.setText(list.get(position).getBigfrr());
			holder.risk_ave.setText(list.get(position).getSmallfrr());
			
			// 黄色补齐180
			holder.risk_wheel1.setProgress(180);
			
			// Above 1, frr maps onto 180 to 360 against bigfrr. For example, frr 2 with bigfrr 3
			// gives 180 + (1 / 2) * 180 = 270, and frr equal to bigfrr gives 360.
			if (person > 1) {
				lenghtValue = person - 1;
				Bigfrr = Bigfrr - 1;
				// With a bigfrr of 1 the divisor is zero, the quotient is infinite, and the int
				// cast gives Integer.MAX_VALUE.
				percentValue = lenghtValue / Bigfrr;
				plansValue = percentValue * 180;
				holder.risk_wheel2.setProgress((int)(180 + plansValue));
			} else {
				// At or below 1, frr maps onto 0 to 180 starting from smallfrr. For example,
				// smallfrr 0.5 with frr 0.75 gives 180 * 0.25 / 0.5 = 90, and frr 1 gives 180,
				// which matches the other branch.
				lenghtValue = person - Smallfrr;
				Bigfrr = 1 - Smallfrr;
				percentValue = lenghtValue / Bigfrr;
				plansValue = 180 * percentValue;

				holder.risk_wheel2.setProgress((int)plansValue);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and kept in its tag.
	 */
	class ViewdHolder {
		private LinearLayout risk_ave_ll;//平均
		private LinearLayout risk_you_ll;//有
		private TextView risk_ave;//平均几率
		private TextView risk_you;//有病几率
		private ProgressWheel2 risk_wheel1;//黄色
		private ProgressWheel2 risk_wheel2;
		private TextView risk_name;//病名
		private ImageView risk_iv1;
		private ImageView risk_iv2;
		
	}
}
