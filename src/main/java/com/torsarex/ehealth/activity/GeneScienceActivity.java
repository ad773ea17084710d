/*
 * Loads a list of gene items from the server, parses it with Gson into GenesBean objects, and
 * shows them through GeneSciencesAdapter. Per-row handlers start and open take the tapped View and
 * read its tag as the row's index into that list. A download saves the item to Global.SD_PATH plus
 * its name plus ".pdf" while a progress dialog shows. On success, it swaps the row's download
 * button for an open button and stores a true flag under the item name through SettingsHelper.
 * start sets the shared layout field, and the download's success callback reads it later.
 */
package com.torsarex.ehealth.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.adapter.GeneSciencesAdapter;
import com.torsarex.ehealth.bean.GenesBean;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeneScienceActivity extends BaseActivity {

	private ListView listview;
	private List<HashMap<String, Boolean>> states = new ArrayList<HashMap<String, Boolean>>();

	/**
	 * Null until getGenes succeeds; start and open index into it using the row tag.
	 */
	private List<GenesBean> list;
	ProgressDialog mProgress;
	/**
	 * The row of the most recently tapped download button; the success handler reads it when the
	 * download finishes, not when it started.
	 */
	private LinearLayout layout;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, GeneScienceActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_genesciences);

		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getGenes();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.genes_listview);
	}

	/**
	 * 初始化数据控件
	 */
	private void initDataView() {
		GeneSciencesAdapter adapter = new GeneSciencesAdapter(this, list);
		listview.setAdapter(adapter);
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param name
	 */
	public void downloadFile(String url, final String name) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("下载中...");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be closed by back or an outside tap, so the 取消 button is the only way
		// to close it and cancel through Global.cancle().
		mProgress.setCancelable(false);
		mProgress.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgress.dismiss();
				Global.cancle();
			}
		});
		mProgress.show();
		// The file name comes only from the item name, so start and open build the same path for
		// the same item.
		File file = new File(Global.SD_PATH + name + ".pdf");
		Global.downloadFile(mContext, url, new RangeFileAsyncHttpResponseHandler(file) {

			@Override
			public void onProgress(int progress, int size) {
				super.onProgress(progress, size);
				// The maximum is reset on every progress update from the size the handler reports.
				mProgress.setMax(size);
				mProgress.setProgress(progress);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mProgress.dismiss();
				Button start = (Button) layout.findViewById(R.id.genes_download);
				Button open = (Button) layout.findViewById(R.id.genes_open);
				start.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
				// start removed this flag before the download, so the flag is present only after a
				// download completes.
				SettingsHelper.setValue(mContext, name, true);
				showMyDialog("下载成功");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				showMyDialog("请检查网络");
			}
		});
	}

	/**
	 * 服务器获取数据
	 */
	private void getGenes() {

		getLoadingDialog().show();
		String entity = NetworkPackageUtils.getGenes(mContext);
		Global.get(mContext, "/genes!request.action", entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData mData = new ResultData(response);
							if (mData.isSuccess()) {
								// Pulls the JSON array out of the result, and Gson turns it into a
								// typed list through the TypeToken.
								JSONArray array = Util
										.getJSONArrayByJSONString(mData);
								list = new Gson().fromJson(array.toString(),
										new TypeToken<List<GenesBean>>() {
										}.getType());
								// The adapter is created only once the data arrives, so the list
								// stays empty until then.
								initDataView();
							} else {
								showMyDialog(mData.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								getGenes();
							}
						});
					}
				});

	}

	/**
	 * 开始下载
	 * 
	 * @param v
	 */
	public void start(View v) {
		layout = (LinearLayout) v.getParent();
		// The tag must be an Integer row index; any other tag type throws a ClassCastException
		// here.
		int position = (Integer) v.getTag();
		String name = list.get(position).getFgname();
		String url = list.get(position).getUrl();
		// Clears the completed flag first, so a download that fails or is cancelled does not leave
		// the item marked as downloaded.
		SettingsHelper.removeValue(mContext, name);
		downloadFile(url, name);
	}

	/**
	 * 打开文件
	 * 
	 * @param v
	 */
	public void open(View v) {
		int position = (Integer) v.getTag();
		String name = list.get(position).getFgname();
		String path = Global.SD_PATH + name + ".pdf";
		File file = new File(path);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Opens the file through its file URI with the PDF MIME type; if no app can handle it, the
		// catch shows an install hint.
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showMyDialog("请安装PDF阅读软件");
		}
	}
}
