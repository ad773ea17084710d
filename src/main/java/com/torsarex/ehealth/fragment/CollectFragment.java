/*
 * Shows the progress of the user's reagent box through five stages and lets the user bind a
 * scanned sample code to it. getReagentbox fetches the box from the server when the view is
 * created and when the fragment is shown again before any response has arrived, stores the parsed
 * ReagentboxBean in box, and initViewData paints stage icons, lines and status texts from it.
 * Tapping the first stage icon starts MipcaActivityCapture through the parent fragment; the
 * scanned text comes back through callback, which asks for confirmation before BandCode sends it
 * and repaints from the response. flag, box, yangben_state and fsamplereson carry state between
 * the network callbacks and the click handlers.
 */
package com.torsarex.ehealth.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.activity.MipcaActivityCapture;
import com.torsarex.ehealth.bean.ReagentboxBean;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.ResultCallback;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.MyDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class CollectFragment extends BaseFragment implements View.OnClickListener, ResultCallback{
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;

	private ImageView book_iv1;
	private ImageView book_iv2;
	private ImageView book_iv3;
	private ImageView book_iv4;
	private ImageView book_iv5;
	
	/**
	 * Request code passed to the parent fragment's startActivityForResult for the scanner.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_litebook_collect, null);
		
		initView(view);
		initData();
		
		return view;

	}
	
	private int shijihe;
	/**
	 * Sample state 0 to 3 set by initViewData; 1 enables the reason dialog on book_samp, and the
	 * bind prompt after an unsuccessful lookup opens the scanner only while this is not 2.
	 */
	private int yangben_state;
	/**
	 * Reason text, copied from the box only when the sample state is "1".
	 */
	private String fsamplereson;
	
	/**
	 * Stage count used by the scan-icon click; it starts at 1 so a scan is allowed before any box
	 * has loaded.
	 */
	private int boxtype = 1;
	/**
	 * True once getReagentbox receives any response, successful result or not, and false after a
	 * network failure; the scan icon ignores taps while it is false.
	 */
	private boolean flag;
	/**
	 * Last box parsed from a successful lookup or bind; null until then.
	 */
	private ReagentboxBean box;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(book_tcode.getVisibility()!=View.VISIBLE){
				getReagentbox();
			}
		}
	}
	private void initData() {
		// user must be read before getReagentbox, which builds its request from the user's id.
		user = SettingsHelper.getUserInfo(getActivity());
		getReagentbox();
	}

	private void initViewData(ReagentboxBean box) {
		if(box.getBoxtype()>=1){
			book_iv1.setImageResource(R.drawable.book_scanning);
			book_line1.setImageResource(R.drawable.book_line_scanning);
		}
		if(box.getBoxtype()>=2){
			book_iv2.setImageResource(R.drawable.book_shiji);
			book_line2.setImageResource(R.drawable.book_line_shiji);
		}
		if(box.getBoxtype()>=3){
			book_iv3.setImageResource(R.drawable.book_yangben);
			book_line3.setImageResource(R.drawable.book_line_yangben);
		}
		if(box.getBoxtype()>=4){
			book_iv4.setImageResource(R.drawable.book_jiyinfenxi);
			book_line4.setImageResource(R.drawable.book_line_jiyinfenxi);
		}
		if(box.getBoxtype()>=5){
			book_iv5.setImageResource(R.drawable.book_jiyinbaogao);
			book_line5.setImageResource(R.drawable.book_line_jiyinbaogao);
		}
		if(box.getFqrcode()!=null && !box.getFqrcode().equals("")){
			book_tcode_ID.setText(R.string.Fqrcode);
			book_tcode_ID.append(box.getFqrcode());
			book_tcode_ID.setVisibility(View.VISIBLE);
			book_tcode.setText("样本\n已绑定");
		}else{
			book_tcode.setText("请点击左侧图标\n绑定样本");
		}
		// Receive state: "0", "1" and "2" each get their own text, "1" also sets shijihe, and any
		// other non-empty value gets the last text.
		if(box.getFreagentboxstate()!=null && !box.getFreagentboxstate().equals("")){
			//0，未接收，1，已接收，2，已寄出，3，已回复
			if(box.getFreagentboxstate().equals("0")){
				book_noarr.setText("样本\n未接收");
			}else
				if(box.getFreagentboxstate().equals("1")){
					book_noarr.setText("样本\n已接收");
					shijihe = 1;
				}else
					if(box.getFreagentboxstate().equals("2")){
						book_noarr.setText(getResources().getString(R.string.Freagentbox)+"已寄出");
					}else{
						book_noarr.setText (getResources().getString(R.string.Freagentbox)+"已回复");
					}
		
		}
		if(box.getFsamplestatetime()!=null && !box.getFsamplestatetime().equals("")){
			book_yangben_time.setVisibility(View.VISIBLE);
			book_yangben_time.setText(box.getFsamplestatetime());
		}
		// Sample state maps "0", "1" and "2" to yangben_state 0 to 2 and any other non-empty value
		// to 3.
		if(box.getFsamplestate()!=null && !box.getFsamplestate().equals("")){
			if(box.getFsamplestate().equals("0")){
				book_samp.setText("样本\n未接收");
				yangben_state = 0;
			}else if(box.getFsamplestate().equals("1")){
				book_samp.setText("样本\n不合格");	
				fsamplereson = box.getFsamplereson();
				yangben_state = 1;
			}else if(box.getFsamplestate().equals("2")){
				book_samp.setText("样本\n合格");
				yangben_state = 2;
			}else{
				book_samp.setText("样本\n异常");
				yangben_state =3; 
			}
		}
		// An analysis time of "0" is still shown by the next check but does not mark sequencing
		// complete, because this check excludes "0".
		if(box.getFgeneanalysisstatetime()!=null && !box.getFgeneanalysisstatetime().equals("") && !box.getFgeneanalysisstatetime().equals("0")){
			book_genecomp.setText("测序\n已完成");
		}
		if(box.getFgeneanalysisstatetime()!=null && !box.getFgeneanalysisstatetime().equals("")){
			book_jiyinfenxi_time.setVisibility(View.VISIBLE);
			book_jiyinfenxi_time.setText(box.getFgeneanalysisstatetime());
		}
		// Only report state "0" changes book_willcomp; other values leave it as it was.
		if(box.getFgenereportstate()!=null && !box.getFgenereportstate().equals("")){
			if(box.getFgenereportstate().equals("0")){
				book_willcomp.setText("分析\n已完成");
			}
		}
		if(box.getFgenereportstatetime()!=null && !box.getFgenereportstatetime().equals("")){
			book_jiyinbaogao_time.setVisibility(View.VISIBLE);
			book_jiyinbaogao_time.setText(box.getFgenereportstatetime().toString().trim());
		}
		

	}

	/**
	 * Registers this fragment as click listener on every stage icon and status text, but onClick
	 * acts only on book_iv1 and book_samp; the rest fall to default.
	 */
	private void initView(View view) {
		rl1 = (RelativeLayout) view.findViewById(R.id.liftbook_rl1);
		rl2 = (RelativeLayout) view.findViewById(R.id.liftbook_rl2);
		rl3 = (RelativeLayout) view.findViewById(R.id.liftbook_rl3);
		rl4 = (RelativeLayout) view.findViewById(R.id.liftbook_rl4);
		rl5 = (RelativeLayout) view.findViewById(R.id.liftbook_rl5);
		
		book_iv1 = (ImageView) view.findViewById(R.id.book_iv1);
		book_iv2 = (ImageView) view.findViewById(R.id.book_iv2);
		book_iv3 = (ImageView) view.findViewById(R.id.book_iv3);
		book_iv4 = (ImageView) view.findViewById(R.id.book_iv4);
		book_iv5 = (ImageView) view.findViewById(R.id.book_iv5);
		
		book_iv1.setOnClickListener(this);
		book_iv2.setOnClickListener(this);
		book_iv3.setOnClickListener(this);
		book_iv4.setOnClickListener(this);
		book_iv5.setOnClickListener(this);
		
		book_line1 = (ImageView) view.findViewById(R.id.book_line1);
		book_line2 = (ImageView) view.findViewById(R.id.book_line2);
		book_line3 = (ImageView) view.findViewById(R.id.book_line3);
		book_line4 = (ImageView) view.findViewById(R.id.book_line4);
		book_line5 = (ImageView) view.findViewById(R.id.book_line5);
		
		book_yangben_time = (TextView) view.findViewById(R.id.book_yangben_time);
		book_jiyinfenxi_time = (TextView) view.findViewById(R.id.book_jiyinfenxi_time);
		book_jiyinbaogao_time = (TextView) view.findViewById(R.id.book_jiyinbaogao_time);
		
		book_tcode_ID = (TextView) view.findViewById(R.id.book_tcode_ID);
		book_tcode = (TextView) view.findViewById(R.id.book_tcode);
		book_noarr = (TextView) view.findViewById(R.id.book_noarr);
		book_samp = (TextView) view.findViewById(R.id.book_samp);
		book_genecomp = (TextView) view.findViewById(R.id.book_genecomp);
		book_willcomp = (TextView) view.findViewById(R.id.book_willcomp);
		
		book_tcode.setOnClickListener(this);
		book_noarr.setOnClickListener(this);
		book_samp.setOnClickListener(this);
		book_genecomp.setOnClickListener(this);
		book_willcomp.setOnClickListener(this);

	}

	private UserInfo user;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_iv1:
			// Taps before any server response, or after a network failure, are ignored.
			if(!flag){
				break;
			}
			if(box!=null){
				boxtype = box.getBoxtype();
			}
			// When box is null, boxtype stays 1, so the first test short-circuits before box is
			// read. A box without a sample state is scanned again only at stage 1.
			if(boxtype ==1 || "1".equals(box.getFsamplestate()) || "3".equals(box.getFsamplestate())){
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				// Started through the parent fragment, so the scan result is delivered to the
				// parent's onActivityResult rather than to this fragment.
				getParentFragment().startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
			break;
		case R.id.book_samp:
			// The rejection reason is shown only for yangben_state 1, meaning sample state "1".
			if(yangben_state==1){
				MyDialog dialog = new MyDialog(getActivity(), fsamplereson);
				dialog.show();
			}
			break;
		default:
			break;
		}
		
	}
	private void getReagentbox() {
		// Requests the box for the current user; user must already be set by initData.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.getReagentbox(mContext, user.getFUserId()+"");
		Global.get(mContext, "/reagentbox!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// flag is set before parsing, so the scan icon becomes usable even when the server
				// reports no box.
				flag = true;
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					// Making book_tcode visible here is what stops onHiddenChanged from reloading
					// later.
					book_tcode.setVisibility(View.VISIBLE);
					if (data.isSuccess()) {
						box = new Gson().fromJson(data.getResult(), ReagentboxBean.class);
						initViewData(box);
					}else{
						// No box in the result: only stage 1 is lit and a bind prompt appears;
						// confirming it opens the scanner unless yangben_state is still 2 from an
						// earlier box.
						book_tcode.setText("请点击左侧图标\n绑定样本");
						book_iv1.setImageResource(R.drawable.book_scanning);
						book_line1.setImageResource(R.drawable.book_line_scanning);	
						
						showMyDialog("请绑定样本", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									if(yangben_state!=2){
										Intent intent = new Intent();
										intent.setClass(getActivity(), MipcaActivityCapture.class);
										getParentFragment().startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
									}
							}
						});
					}
				} catch (UserLoginInfoErrorException e) {
					// A login-info error from ResultData is only printed; the loading dialog is
					// already dismissed and no retry is offered.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				flag = false;
				getLoadingDialog().dismiss();
				// Each retry calls getReagentbox again, which shows the loading dialog and can
				// raise another retry dialog on a further failure.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getReagentbox();
					}
				});
			}
		});
	}
	
	private TextView book_tcode_ID;
	private TextView book_yangben_time;
	private TextView book_jiyinfenxi_time;
	private TextView book_jiyinbaogao_time;
	
	private TextView book_tcode;
	private TextView book_noarr;
	private TextView book_samp;
	private TextView book_genecomp;
	private TextView book_willcomp;
	private ImageView book_line1;
	private ImageView book_line2;
	private ImageView book_line3;
	private ImageView book_line4;
	private ImageView book_line5;
	
	/**
	 * Sends the scanned code to bind it to the user's box. On success the box field and the views
	 * are updated from the response.
	 */
	private void BandCode(final String tcode_ID) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.BandCode(mContext, user.getFUserId()+"",tcode_ID);
		Global.get(mContext, "/reagentbox!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);
					if (data.isSuccess()) {
						box = new Gson().fromJson(data.getResult(), ReagentboxBean.class);
						initViewData(box);
					}else{
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// Here a login-info error offers a retry that binds the same code again,
					// whereas a network failure below only shows a message.
					e.printStackTrace();
					retryDialog(R.string.wangluoshibai, new Runnable() {
						@Override
						public void run() {
							BandCode(tcode_ID);
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				showMyDialog(R.string.wangluoshibai);
			}
		});
	}
	@Override
	public void callback(final String code) {
		// Shows the scanned code for confirmation. The positive button's listener is empty, so it
		// only closes the dialog; the negative button submits, and only a code of exactly 12
		// characters is sent, so an 11-character code gets an error toast instead.
		final int code_length = code.length();
		buildMyDialog("绑定样本",code, "取消", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		},
				"提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(code_length==12){
					Util.Toast(mContext, "正在提交请稍等");
					BandCode(code);
				}else{
					Util.Toast(getActivity(),"你扫描的二维码有误！");
				}
			}
		}).show();
	}
}
