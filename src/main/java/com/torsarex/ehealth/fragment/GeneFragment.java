/*
 * Shows a body figure scaled to fill its container, loads the user's risk-assessment list from the
 * server, and highlights the body regions that have entries. Tapping a highlighted region flashes
 * it and then opens a dialog listing that region's entries. The same fragment fetches a PDF report
 * through DownloadManager and keeps the request id in the default shared preferences. A broadcast
 * receiver, registered in onCreateView and unregistered in onDestroyView, matches completion
 * broadcasts against that id and opens the PDF on success. initBodyView and readBitMap size images
 * with mScale, which stays 0 until the first pre-draw pass measures the container.
 */
package com.torsarex.ehealth.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.activity.RiskDiseasesActivity;
import com.torsarex.ehealth.bean.FdBean;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.RiskAssessmentBean;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.BodypointListDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for four region overlays and two action rows, and onClick
 * dispatches on the view id.
 */
public class GeneFragment extends BaseFragment implements OnClickListener{

	private RelativeLayout mMan_rl;
	/**
	 * mMan is the full-body image. The other five are overlays sized by initBodyView;
	 * mMan_tou_yaobu is sized but gets no listener or bitmap here.
	 */
	private ImageView mMan,mMan_tou_yaobu,mMan_toubu,mMan_xiongbu,mMan_yaobu,
	mMan_xiabu;
	private UserInfo user;
	/**
	 * Measured container height divided by the drawable's natural height, e.g. a 1200 px container
	 * over an 800 px image gives 1.5, so a 400 px wide overlay becomes 600 px.
	 */
	float mScale;
	/**
	 * Makes the pre-draw listener scale mMan only once, even though it fires on every draw.
	 */
	private boolean hasMeasured;
	//查看专业版和查看风险列表
	private LinearLayout look_zhuanyeban_ll,look_risklist_ll;
	/**
	 * Stays null until a successful load, so onHiddenChanged and onClick use null to mean the data
	 * has not arrived yet.
	 */
	List<RiskAssessmentBean> list;
	//分别显示部位的列表
	List<FdBean> pointTB=new ArrayList<FdBean>();
	List<FdBean> pointXB=new ArrayList<FdBean>();
	List<FdBean> pointYB=new ArrayList<FdBean>();
	List<FdBean> pointXIAB=new ArrayList<FdBean>();
	private ProgressDialog mProgress;
	/**
	 * True from the start of a region flash until its dialog opens, so taps made during the flash
	 * are ignored and one tap yields one dialog.
	 */
	private boolean animation_flag=false;
	
	/**
	 * The DownloadManager id is stored under this key; its presence makes downloadFile re-query
	 * instead of enqueueing again.
	 */
	private static final String DL_ID = "downloadId";
	private DownloadManager downloadManager;
	private SharedPreferences prefs;

	/**
	 * Reads a 1-based index from the view's tag, keeps only Fd entries of type "2", and titles the
	 * dialog with the item name.
	 */
	View.OnClickListener mImgPercentOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//tag保存的是list中从1开始的序号
			int id=(Integer)v.getTag();
			// Requires list to be loaded; a tag of 3 reads list.get(2).
			List<FdBean> list_fdbean=list.get(id-1).getFd();
			List<FdBean> hight_fdbean=new ArrayList<FdBean>();
			for(int i=0;i<list_fdbean.size();i++){
				if(list_fdbean.get(i).getType().equals("2")){
					hight_fdbean.add(list_fdbean.get(i));
				}
			}
			String FDicItemName=list.get(id-1).getFDicItemName();
			show_PotintDialog(FDicItemName, hight_fdbean);
		}
	};

	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_liftbook_gene, null);
		// The user is read once per view, and every later sex, state, URL and phone check uses
		// this copy.
		user=SettingsHelper.getUserInfo(mContext);
		// Set before the receiver is registered, which may hear a download before any report tap.
		downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Registered once per created view and paired with the unregister in onDestroyView.
		getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// bindViews ends by starting the network load, so every view creation triggers a request.
		bindViews(view);
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Reloads only when the fragment becomes visible with no data yet and the user's state
			// is "0".
			if (list==null&&user.getState().equals("0")) {
				initData();			
			}	
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		 // FSex 0 picks the man drawable and any other value picks the girl drawable, the same
		 // rule used in initBodyView.
		 if (user.getFSex()==0) {
			 readBitMap(getActivity(), R.drawable.man, mScale, mMan);
		 }
		 else {
			readBitMap(getActivity(), R.drawable.girl, mScale, mMan);
		}
	}

	private void bindViews(View v) {
		mMan_rl = (RelativeLayout)v.findViewById(R.id.man_rl);
		ViewTreeObserver vto=mMan_rl.getViewTreeObserver();
		 // Only the man drawable's natural size is read, and that reference scales the figure for
		 // both sexes.
		 final Options options=Util.getBitmapHightWeight(mContext, R.drawable.man);
		final float iv_height=options.outHeight;
		final float iv_width=options.outWidth;
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					float p_height = mMan_rl.getMeasuredHeight();
					// Using the man drawable's 800 px height inside a 1200 px container, mScale is
					// 1.5 and mMan becomes 1.5 times the drawable's width and height.
					mScale = p_height / iv_height;
					hasMeasured = true;
					RelativeLayout.LayoutParams man_lp = (RelativeLayout.LayoutParams) mMan.getLayoutParams();
					man_lp.width = (int) (iv_width * mScale);
					man_lp.height = (int) (iv_height * mScale);
					mMan.setLayoutParams(man_lp);
				}
				// Returning true lets every draw proceed; the listener stays registered and
				// hasMeasured turns it into a no-op after the first pass.
				return true;
			}
		});
		// The view is found before any draw occurs, so the pre-draw listener sees it assigned.
		mMan = (ImageView)v.findViewById(R.id.man);
		mMan_tou_yaobu = (ImageView)v.findViewById(R.id.man_tou_yaobu);
		mMan_toubu = (ImageView)v.findViewById(R.id.man_toubu);
		mMan_xiongbu = (ImageView)v.findViewById(R.id.man_xiongbu);
		mMan_yaobu = (ImageView)v.findViewById(R.id.man_yaobu);
		mMan_xiabu = (ImageView)v.findViewById(R.id.man_xiabu);
		mMan_toubu.setOnClickListener(this);
		mMan_xiongbu.setOnClickListener(this);
		mMan_yaobu.setOnClickListener(this);
		mMan_xiabu.setOnClickListener(this);
		look_zhuanyeban_ll = (LinearLayout)v.findViewById(R.id.look_zhuanyeban_ll);
		look_risklist_ll = (LinearLayout)v.findViewById(R.id.look_risklist_ll);
		look_zhuanyeban_ll.setOnClickListener(this);
		look_risklist_ll.setOnClickListener(this);
		// Runs last, after every view is bound, because the response callback touches these views.
		initData();
	}
	
	private void initData() {
		RiskAssessment();
	}
	
	/**
	 * Routes each item's type "2" entries by item id: 26 goes to pointTB, 28 to pointXB, 25 to
	 * pointYB and 27 to pointXIAB. Other ids are ignored, and the lists are only appended to.
	 */
	private void sort(List<RiskAssessmentBean> items){
		for(int i=0;i<items.size();i++){
			int itemid=items.get(i).getFDicItemId();
			if(itemid==26){
				for(int j=0;j<items.get(i).getFd().size();j++){
					if(items.get(i).getFd().get(j).getType().equals("2")){
					pointTB.add(items.get(i).getFd().get(j));
					}
				}
			}
			if (itemid==28) {
				for(int j=0;j<items.get(i).getFd().size();j++){
					if(items.get(i).getFd().get(j).getType().equals("2")){
					pointXB.add(items.get(i).getFd().get(j));
					}
				}
			}
			if (itemid==25) {
				for(int j=0;j<items.get(i).getFd().size();j++){
					if(items.get(i).getFd().get(j).getType().equals("2")){
					pointYB.add(items.get(i).getFd().get(j));
					}
				}
			}
			if (itemid==27) {
				for(int j=0;j<items.get(i).getFd().size();j++){
					if(items.get(i).getFd().get(j).getType().equals("2")){
					pointXIAB.add(items.get(i).getFd().get(j));
					}
				}
			}
		}
	}
	
	/**
	 * Sizes each overlay to its drawable times mScale. Then, for each region whose list is
	 * non-empty, it loads the sex-specific bitmap and flashes it once.
	 */
	private void initBodyView(){
		Options options;
		options=Util.getBitmapHightWeight(mContext, R.drawable.man_girl_tou_fu);
		LayoutParams tou_yaobu_lp=(LayoutParams)mMan_tou_yaobu.getLayoutParams();
		tou_yaobu_lp.width=(int)(options.outWidth * mScale);
		tou_yaobu_lp.height=(int)(options.outHeight * mScale);
		mMan_tou_yaobu.setLayoutParams(tou_yaobu_lp);
		
		options=Util.getBitmapHightWeight(mContext, R.drawable.man_tou);
		LayoutParams toubu_lp=(LayoutParams)mMan_toubu.getLayoutParams();
		toubu_lp.width=(int)(options.outWidth * mScale);
		toubu_lp.height=(int)(options.outHeight * mScale);
		mMan_toubu.setLayoutParams(toubu_lp);
		
		options=Util.getBitmapHightWeight(mContext, R.drawable.man_xiongbu);
		LayoutParams xiongbu_lp=(LayoutParams)mMan_xiongbu.getLayoutParams();
		xiongbu_lp.width=(int)(options.outWidth * mScale);
		xiongbu_lp.height=(int)(options.outHeight * mScale);
		mMan_xiongbu.setLayoutParams(xiongbu_lp);
		
		// Head and chest are sized from the man drawables for both sexes; only the two lower
		// overlays use sex-specific sizes.
		if (user.getFSex()==0) {
			options=Util.getBitmapHightWeight(mContext, R.drawable.man_fubu);
			LayoutParams yaobu_lp=(LayoutParams)mMan_yaobu.getLayoutParams();
			yaobu_lp.width=(int)(options.outWidth * mScale);
			yaobu_lp.height=(int)(options.outHeight * mScale);
			mMan_yaobu.setLayoutParams(yaobu_lp);
			
			options=Util.getBitmapHightWeight(mContext, R.drawable.man_xiabu);
			LayoutParams xiabu_lp=(LayoutParams)mMan_xiabu.getLayoutParams();
			xiabu_lp.width=(int)(options.outWidth * mScale);
			xiabu_lp.height=(int)(options.outHeight * mScale);
			mMan_xiabu.setLayoutParams(xiabu_lp);	
		}
		else {
			options=Util.getBitmapHightWeight(mContext, R.drawable.girl_fubu);
			LayoutParams yaobu_lp=(LayoutParams)mMan_yaobu.getLayoutParams();
			yaobu_lp.width=(int)(options.outWidth * mScale);
			yaobu_lp.height=(int)(options.outHeight * mScale);
			mMan_yaobu.setLayoutParams(yaobu_lp);
			
			options=Util.getBitmapHightWeight(mContext, R.drawable.girl_xiabu);
			LayoutParams xiabu_lp=(LayoutParams)mMan_xiabu.getLayoutParams();
			xiabu_lp.width=(int)(options.outWidth * mScale);
			xiabu_lp.height=(int)(options.outHeight * mScale);
			mMan_xiabu.setLayoutParams(xiabu_lp);
		}

		if (user.getFSex()==0) {
			// A region with no entries gets no bitmap here, and its tap does nothing in onClick.
			if (pointTB.size()!=0) {
				readBitMap(getActivity(), R.drawable.man_tou, mScale, mMan_toubu);
				showAnimationFirst(mMan_toubu);
			}
			if (pointXB.size()!=0) {
				readBitMap(getActivity(), R.drawable.man_xiongbu, mScale, mMan_xiongbu);
				showAnimationFirst(mMan_xiongbu);
			}
			if (pointYB.size()!=0) {
				readBitMap(getActivity(), R.drawable.man_fubu, mScale, mMan_yaobu);
				showAnimationFirst(mMan_yaobu);
			}
			if (pointXIAB.size()!=0) {
				readBitMap(getActivity(), R.drawable.man_xiabu, mScale, mMan_xiabu);
				showAnimationFirst(mMan_xiabu);
			}
		}
		else {
			if (pointTB.size()!=0) {
				readBitMap(getActivity(), R.drawable.girl_tou, mScale, mMan_toubu);
				showAnimationFirst(mMan_toubu);
			}
			if (pointXB.size()!=0) {
				readBitMap(getActivity(), R.drawable.girl_xiongbu, mScale, mMan_xiongbu);
				showAnimationFirst(mMan_xiongbu);
			}
			if (pointYB.size()!=0) {
				readBitMap(getActivity(), R.drawable.girl_fubu, mScale, mMan_yaobu);
				showAnimationFirst(mMan_yaobu);
			}
			if (pointXIAB.size()!=0) {
				readBitMap(getActivity(), R.drawable.girl_xiabu, mScale, mMan_xiabu);
				showAnimationFirst(mMan_xiabu);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_zhuanyeban_ll:
			// If the PDF exists with its saved flag set, it opens. Otherwise, a non-empty URL
			// clears the flag and starts or re-queries the download, and an empty or null URL does
			// nothing.
			if (!isLoadComplete()) {
				if (user.getUrl() == null||user.getUrl().equals("")) {
				}else {
					SettingsHelper.removeDownloadInfo(mContext);
					// If an id is already stored, downloadFile only re-queries. A download that
					// had succeeded then sets the flag again and opens the PDF.
					downloadFile();
				}
			}else {
				openPDF();
			}
			break;
		case R.id.look_risklist_ll:
			// Until the load succeeds there is nothing to pass on, so a wait message is shown
			// instead.
			if (list==null) {
				showMyDialog("请等待数据加载完成");
			}
			else {
				RiskDiseasesActivity.actionStart(mContext,list);
			}
			break;
		case R.id.man_toubu:
			// Acts only when the region has entries and no flash is running.
			if (pointTB.size()!=0&&!animation_flag) {
				showAnimation(mMan_toubu, pointTB, "");
			}			
			break;
		case R.id.man_xiongbu:
			if (pointXB.size()!=0&&!animation_flag) {
				showAnimation(mMan_xiongbu, pointXB, "");
			}			
			break;
		case R.id.man_yaobu:
			if (pointYB.size()!=0&&!animation_flag) {
				showAnimation(mMan_yaobu, pointYB, "");
			}			
			break;
		case R.id.man_xiabu:
			if (pointXIAB.size()!=0&&!animation_flag) {
				showAnimation(mMan_xiabu, pointXIAB, "");
			}			
			break;
		default:
			break;
		}
	}

	private void showAnimationFirst(ImageView iv){
		// Alpha goes 0.5 to 1 and back, run four times at 100 ms each, for about 400 ms in total.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);   
		//设置播放的时间，单位ms
		alphaAnimation.setDuration(100);
		//循环模式播放
		alphaAnimation.setRepeatCount(3);
		//翻转模式循环播放
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		iv.startAnimation(alphaAnimation);
	}
	
	private void showAnimation(ImageView iv,final List<FdBean> points,final String title){
		// Set before the flash starts and cleared in onAnimationEnd, so region taps stay blocked
		// for the whole flash.
		animation_flag=true;
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);   
		alphaAnimation.setDuration(100);
		alphaAnimation.setRepeatCount(3);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		iv.startAnimation(alphaAnimation);
		// The listener is attached in the same UI-thread pass, before the animation's first frame
		// runs, so onAnimationEnd still fires.
		alphaAnimation.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The dialog opens only after the flash finishes, with an empty title.
				show_PotintDialog("",points);
				animation_flag=false;				
			}
		});
	}



	/**
	 * Shows the loading dialog and sends the user's id to the risk-assessment action. Success
	 * parses, sorts and draws the data; failure offers a retry.
	 */
	private void RiskAssessment() {
		getLoadingDialog().show();
		String entity=NetworkPackageUtils.getRiskAssessment(mContext, String.valueOf(user.getFUserId()));
		Global.Questionget(mContext,"/fudisease!request.action", entity, new MyJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					getLoadingDialog().dismiss();
				} catch (Exception e) {
					// If dismissing throws, the response is dropped and list stays null.
					return;
				}
				try {
					ResultData data = new ResultData(response);
					if (data.isSuccess()) {
						JSONArray array = Util.getJSONArrayByJSONString(data);
						list = new Gson()
								.fromJson(
										array.toString(),
										new TypeToken<List<RiskAssessmentBean>>() {
										}.getType());
						// Must run before initBodyView, which reads the four region lists that
						// sort fills.
						sort(list);
						initBodyView();
					} else {
						// The server's message is shown, and list stays null, so showing the
						// fragment again can reload.
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// A login-info error is only printed; list stays null.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						// The retry reruns the whole request, loading dialog included.
						RiskAssessment();
					}
				});
			}
		});				
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; readBitMap relies on it to
	 * set bitmaps on that thread.
	 */
	Handler handler = new Handler();

	/**
	 * Opens the raw resource on the caller's thread, then decodes and closes it on a new thread.
	 * The bitmap is posted back through handler, and a null context returns without loading.
	 */
	public void readBitMap(Context context, final int resId,
			final float scale, final ImageView iv) {
		if (context == null) {
			return;
		}
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		final InputStream is = context.getResources().openRawResource(resId);
		new Thread() {
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						iv.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
	
//	fragment中本地查看基因专业版
	private boolean isLoadComplete(){		
		 // Creates the per-phone directory as a side effect. Returns true only when the report
		 // file exists and the saved download flag is set.
		 String localpath = Global.SD_PATH + user.getFPhoneNo() + "/";
		 File localfile = new File(localpath); 
		 if (!localfile.exists()) {
			localfile.mkdirs(); 
		}
		 String path=localpath+"基因报告"+".pdf";
		 File file=new File(path);
		 if (file.exists()) {
			 //pdf文件可以存在
			if (SettingsHelper.getDownloadInfo(mContext)) {
				return true;
			} else {
				return false;
			}			
		}else {
			return false;
		}	
	}
	
	 private void show_PotintDialog(String string,List<FdBean> list_fdbean){
		 // The dialog lists the given entries under the supplied title using the Buwei_dialog
		 // style.
		 BodypointListDialog dialog=new BodypointListDialog(mContext, string,list_fdbean,R.style.Buwei_dialog);
		 dialog.show();
	}
	    public String encodeGB(String string)
	    {
	        //转换中文编码
	        String split[] = string.split("/");
	        for (int i = 1; i < split.length; i++) {
	            try {
	                // Only the path is encoded: segments 1 and 2 are "" and the host:port.
	                split[i] = i < 3 ? split[i] : URLEncoder.encode(split[i], "GB2312");
	            } catch (UnsupportedEncodingException e) {
	                // If encoding fails, the segment is appended unencoded.
	                e.printStackTrace();
	            }
	            split[0] += "/" + split[i];
	        }
	        // URLEncoder turns spaces into "+" and a literal "+" into %2B, so only encoded spaces
	        // become %20 here.
	        split[0] = split[0].replaceAll("\\+", "%20");//处理空格
	        return split[0];
	    }
	    
	    /**
	     * Looks up the stored id, using 0 if none is stored, and does nothing when no row matches.
	     * PAUSED and PENDING fall through to RUNNING's break, so all three only log. The cursor is
	     * closed on every path.
	     */
	    private void queryDownloadStatus() {
	        
	        DownloadManager.Query query = new DownloadManager.Query();
	        query.setFilterById(prefs.getLong(DL_ID, 0));
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.v("down", "STATUS_PAUSED");
				case DownloadManager.STATUS_PENDING:
					Log.v("down", "STATUS_PENDING");
				case DownloadManager.STATUS_RUNNING:
					// 正在下载，不做任何事情
					Log.v("down", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// 完成
					SettingsHelper.setDownloadInfo(mContext, true);
					openPDF();
					Log.v("down", "下载完成");
					break;
				case DownloadManager.STATUS_FAILED:
					// 清除已下载的内容，重新下载
					Log.v("down", "STATUS_FAILED");
					downloadManager.remove(prefs.getLong(DL_ID, 0));
					// clear() empties the whole default preferences file, not just DL_ID, so the
					// next downloadFile enqueues a fresh request.
					prefs.edit().clear().commit();
					break;
				}
			}
			c.close();
	     
	    }
	    
	    private BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)+"");
				// Other downloads on the device are none of the report's business.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == prefs.getLong(DL_ID, 0)) {
					queryDownloadStatus();
				}
			}
		};
	    /**
	     * Enqueues a request only when no id is stored; otherwise it just re-queries the existing
	     * download's status.
	     */
	    public void downloadFile() {
			if (!prefs.contains(DL_ID)) {
				String url = user.getUrl();
	            // The encoded form builds the request; the raw URL is still used for the extension
	            // lookup.
	            Uri resource = Uri.parse(encodeGB(url));
	            DownloadManager.Request request= new DownloadManager.Request(resource);
	            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
	                    | DownloadManager.Request.NETWORK_MOBILE);
	            request.setAllowedOverRoaming(false);
	            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	            // An unrecognised extension gives a null MIME type.
	            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
	            request.setMimeType(mimeString);
	            request.setShowRunningNotification(true);
	            request.setVisibleInDownloadsUi(true);//下载链接在下载历史可见
	            request.setDestinationInExternalPublicDir(
	                    "/ehealth/"+user.getFPhoneNo(),
	                    "基因报告.pdf");
	            request.setTitle("基因报告");
	            long id = downloadManager.enqueue(request);
	            // commit() writes synchronously, so the id is stored before the query below and
	            // before any completion broadcast is handled.
	            prefs.edit().putLong(DL_ID, id).commit();
	                        
	            // Right after enqueueing, the status is usually pending or running and is only
	            // logged; the completion broadcast drives the rest.
	            queryDownloadStatus();
			}else {
				
				queryDownloadStatus();
			}
	    }
	    
	    public void openPDF() {
	    	 // Builds the same path that isLoadComplete checks.
	    	 String localpath = Global.SD_PATH + user.getFPhoneNo() + "/";
			 File localfile = new File(localpath); 
			 if (!localfile.exists()) {
				localfile.mkdirs(); 
	 		}
			 String path=localpath+"基因报告"+".pdf";
			 File file=new File(path);
			 Intent intent = new Intent();
	         intent.setAction(Intent.ACTION_VIEW);
	         intent.setDataAndType(Uri.fromFile(file), "application/pdf");
	         try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Shown when no installed app handles a PDF view intent.
				showMyDialog("请安装PDF阅读软件");
			} 
			  
	    }
	    
	    @Override
		public void onDestroyView() {
			super.onDestroyView();
		    // Pairs with the register in onCreateView, so each view's receiver is removed when
		    // that view is destroyed.
		    getActivity().unregisterReceiver(receiver);
		}
}
