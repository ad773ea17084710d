/*
 * Adapter that lists FdBean items in a dialog row layout and reuses inflated rows through a
 * ViewHolder kept as the view's tag. Each row shows the item's name and a risk sentence built from
 * its frr value.
 */
package com.torsarex.ehealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.FdBean;

import java.util.List;

public class BodyDialogDialogAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<FdBean> fdbeans;
	public BodyDialogDialogAdapter(Context mContext,List<FdBean> fdbeans) {
		super();
		this.mContext = mContext;
		this.fdbeans = fdbeans;
	}

	@Override
	public int getCount() {
		return fdbeans.size();
	}

	@Override
	public Object getItem(int position) {
		return fdbeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and has its two TextViews looked up; a recycled row takes
		// them from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_body_dialog, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.body_dialog_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.body_dialog_tv2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv1.setText(fdbeans.get(position).getFdname());
		// An empty or null frr clears tv2, so a recycled row does not keep the previous item's text.
		if(fdbeans.get(position).getFrr() !=null && !fdbeans.get(position).getFrr().equals("")) {
			// The exact string '999' shows the positive-result sentence. Any other value is put
			// into the multiplier sentence, e.g. '1.5' reads as 1.5 times the ordinary person's
			// risk.
			if(fdbeans.get(position).getFrr().equals("999")) {
				holder.tv2.setText("您的基因检测结果为阳性");
			} else {
				holder.tv2.setText("您的相对遗传风险是普通人的"+ fdbeans.get(position).getFrr() + "倍");
			}
			
		} else {
			holder.tv2.setText("");
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv1,tv2;
	}

}
