/*
 * Lets the user choose which items to subscribe to and saves the choice to the server. onCreate
 * loads every available item into list through listByLetter. On success that chains to
 * YetByLetter, which fetches the user's existing subscriptions and ticks the matching items.
 * Tapping a row flips its checkbox, copies the state into the model and reveals the save button.
 * Saving joins the checked item ids into buffer and sends them through update, which finishes with
 * RESULT_OK on success.
 */
package com.torsarex.ehealth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.adapter.SubscriptionAdapter;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.Subscription;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅设置
 */
public class SubscriptionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private List<Subscription> list = new ArrayList<Subscription>();
	private SubscriptionAdapter adapter;
	/**
	 * Fixed action name passed to the save request.
	 */
	private String method = "update";
	/**
	 * Rebuilt by each save and read by update, so a retried update resends the same selection.
	 */
	private StringBuffer buffer;
	
	/**
	 * For callers that want RESULT_OK back after a successful save; the other overload ignores the
	 * result.
	 */
	public static void actionStart(BaseActivity context, int requestCode) {
		Intent i = new Intent(context, SubscriptionActivity.class);
		context.startActivityForResult(i, requestCode);
	}
	
	public static void actionStart(BaseActivity context) {
		Intent i = new Intent(context, SubscriptionActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		initToolbar("我要订阅", true);
		initView();
		listByLetter();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.subscription_listview);
		adapter = new SubscriptionAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SubscriptionActivity.this.save();				
			}});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The save button stays hidden until the first change.
		findViewById(R.id.title_right).setVisibility(View.VISIBLE);
		SubscriptionAdapter.ViewHolder holder = (SubscriptionAdapter.ViewHolder) view.getTag();
		holder.checkBox.toggle();
		// The model copy is what save reads and what the adapter redraws from, so the toggle must
		// be written back to it before notifyDataSetChanged.
		list.get(position).setCheck(holder.checkBox.isChecked());
		adapter.notifyDataSetChanged();
	}
	
	private void save() {
		buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isCheck()) {
				// Collects ids with a trailing comma, e.g. checked ids a and c give "a,c," before
				// the trim below. With nothing checked the buffer stays empty and an empty string
				// is sent.
				buffer.append(list.get(i).getFDicItemId() + ",");
			}
		}
		if (buffer.toString().endsWith(",")) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		update();
	}

	private void listByLetter(){
		getLoadingDialog().show();
		String params = NetworkPackageUtils.generateListByLetter(this);
		// The loading dialog stays up on success and is dismissed once YetByLetter's request
		// finishes.
		Global.get(this, Global.ACTION_Letter, params, new MyJsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					ResultData resultData = new ResultData(response);
					if (resultData.isSuccess()) {
						try {
							JSONObject json = new JSONObject(resultData.getResult());
							JSONArray ja = json.getJSONArray("list");
							for(int i = 0;i<ja.length();i++){
								Subscription bean = new Gson()
									.fromJson(ja.getString(i),
											Subscription.class);
								// Items are appended without clearing list first.
								list.add(bean);
							}
							// Existing subscriptions can only be marked after all items are in
							// list, so this request runs after the first.
							YetByLetter();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						getLoadingDialog().dismiss();
						showMyDialog(resultData.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
					getLoadingDialog().dismiss();
					// A login-info error closes the dialog and lets the exception route the user
					// via excute.
					e.excute(SubscriptionActivity.this);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable(){					
					@Override
					public void run() {
						listByLetter();
					}
				});
			}
			
		});
	}
	
	private void YetByLetter(){
		String params = NetworkPackageUtils.generateYetByLetter(this);
		Global.get(this, Global.ACTION_Subscription, params, new MyJsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Once the topics have loaded, the loading dialog shown by listByLetter is dismissed
				// only here, when the second request completes.
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					if(resultData.isSuccess()){
						try {
							JSONObject json = new JSONObject(resultData.getResult());
							JSONArray ja = json.getJSONArray("list");
							for(int i = 0;i<ja.length();i++){
								JSONObject item = ja.getJSONObject(i);
								// Each returned dtid is compared with every item's id, and all
								// matches are ticked. Ids with no matching item are ignored.
								String itemid = item.getString("dtid");
								for(int j = 0;j<list.size();j++){
									if(list.get(j).getFDicItemId().equals(itemid)){
										list.get(j).setCheck(true);
									}
								}
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						showMyDialog(resultData.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable(){					
					@Override
					public void run() {
						YetByLetter();
					}
				});
			}
			
		});
	}
	
	private void update(){
		getLoadingDialog().show();
		String params = NetworkPackageUtils.generateUpdateByLetter(this, method, buffer.toString());
		Global.get(this, Global.ACTION_Subscription, params, new MyJsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					if(resultData.isSuccess()){
						Toast.makeText(getApplicationContext(),
								"保存订阅信息成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells a caller that used the requestCode overload that
						// subscriptions changed.
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						showMyDialog(resultData.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable(){					
					@Override
					public void run() {
						update();
					}
				});
			}
			
		});
	}
}
