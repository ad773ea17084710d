/*
 * Adapter listing HealthReport entries, one row per report, showing the report's month, day, image
 * count and a thumbnail of its first image. Each bind first puts a loading icon into the ImageView
 * with Picasso and then asks the Universal Image Loader to show the first image URL. When that
 * load completes, the pending Picasso request is cancelled and the rotation taken from the image's
 * degree is applied.
 */
package com.torsarex.ehealth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.HealthReport;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HealthFormAdapter extends BaseAdapter{
	private Context mContext;
	private List<HealthReport> list;
	private ImageLoader imageLoader;
	public HealthFormAdapter(Context mContext,ImageLoader imageLoader,List<HealthReport> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.imageLoader = imageLoader;
	}
	public HealthFormAdapter(Context mContext,List<HealthReport> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}
	/**
	 * Replaces the list reference and redraws, so every later getView reads the new list.
	 */
	public void setList(List<HealthReport> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_healthfrom, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.item_healthform_iv);
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_healthform_tv1);
			convertView.setTag(holder);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_healthform_tv2);
			holder.count = (TextView) convertView.findViewById(R.id.item_healthform_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.iv.setTag(position);
		// Reset first because a recycled view may still carry the previous row's rotation until
		// this row's image finishes loading.
		holder.iv.setRotation(0);
		// 使用Picasso先添加
		Picasso.with(mContext).load(R.drawable.icon_loading).fit()
				.centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(holder.iv);
		// Only the first image is shown, so each report needs at least one entry in getImgurl.
		imageLoader.displayImage(list.get(position).getImgurl().get(0).getImage(), holder.iv, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(
					String imageUri,
					View view) {
				super.onLoadingStarted(imageUri,
						view);
			}
			@Override
			public void onLoadingComplete(
					String imageUri,
					View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri,
						view, loadedImage);
				// 图片已显示，取消尚未完成的占位图请求，以免它盖住图片
				Picasso.with(mContext).cancelRequest(holder.iv);
				// 加载完成后根据degree适配
				holder.iv.setRotation(list.get(position).getImgurl().get(0).getDegree());
			}
		});
		holder.tv1.setText(list.get(position).getMonth());
		// The day number followed by '日'.
		holder.tv2.setText(list.get(position).getDay()+"日");
		// Shows the total number of images, e.g. three images give '共3张'.
		holder.count.setText("共"+list.get(position).getImgurl().size()+"张");
		return convertView;
	}
	public class ViewHolder{
		ImageView iv;
		TextView tv1,tv2,count;
	}
}
