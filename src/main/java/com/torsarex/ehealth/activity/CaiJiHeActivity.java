/*
 * Screen that follows one reagent box through its stages for the logged-in user. onCreate inflates
 * the layout, looks up the views, reads the user from SettingsHelper and requests the box. On
 * success the JSON result is parsed into a ReagentboxBean and initViewData paints the stage icons,
 * labels and times; on failure a retry dialog repeats the request. Tapping the first icon, or
 * confirming the prompt when no box is returned, opens the scanner. Its result reaches callback
 * through onActivityResult, and a 12-character code is bound by BandCode, which repaints the
 * views.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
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

/**
 * 采集盒
 *
 *
 */
public class CaiJiHeActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
	private RelativeLayout rl1, rl2, rl3, rl4, rl5;
	private TextView book_samp, book_tcode_ID, book_tcode,
			book_jiyinfenxi_time, book_jiyinbaogao_time, book_noarr,
			book_genecomp, book_willcomp, book_yangben_time;
	private ImageView book_iv1, book_iv2, book_iv3, book_iv4, book_iv5,
			book_line1, book_line2, book_line3, book_line4, book_line5;
	/**
	 * Sample state from the last repaint: 0 to 2 for states "0" to "2", and 3 for any other
	 * non-empty value. It stays 0 until set. The book_samp click shows the reason only at 1, and
	 * the bind prompt skips scanning at 2.
	 */
	private int yangben_state;
	private int shijihe;
	private UserInfo user;
	/**
	 * True after a request succeeds and false after one fails. The first icon opens the scanner
	 * only while this is true.
	 */
	private boolean flag;
	/**
	 * Filled by getReagentbox only. BandCode parses into a local variable, so this keeps the box
	 * from the first load.
	 */
	private ReagentboxBean box;
	/**
	 * Starts at 1, so scanning is allowed when no box has been loaded.
	 */
	private int boxtype = 1;
	/**
	 * Set only when the sample state is "1"; it is the text the reason dialog shows.
	 */
	private String fsamplereson;
	
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, CaiJiHeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_litebook_collect);
		initToolbar(R.string.caijihegenzong, true);
		initView();
		initData();
	}

	private void initData() {
		user = SettingsHelper.getUserInfo(this);
		getReagentbox();
	}

	private void initViewData(ReagentboxBean box) {

		/**
		 * 已采集
		 */
		if (box.getBoxtype() >= 1) {
			book_iv1.setImageResource(R.drawable.book_scanning);
			book_line1.setImageResource(R.drawable.book_line_scanning);
		}
		/**
		 * 实际盒子
		 */
		if (box.getBoxtype() >= 2) {
			book_iv2.setImageResource(R.drawable.book_shiji);
			book_line2.setImageResource(R.drawable.book_line_shiji);
		}
		if (box.getBoxtype() >= 3) {
			book_iv3.setImageResource(R.drawable.book_yangben);
			book_line3.setImageResource(R.drawable.book_line_yangben);
		}
		if (box.getBoxtype() >= 4) {
			book_iv4.setImageResource(R.drawable.book_jiyinfenxi);
			book_line4.setImageResource(R.drawable.book_line_jiyinfenxi);
		}
		if (box.getBoxtype() >= 5) {
			book_iv5.setImageResource(R.drawable.book_jiyinbaogao);
			book_line5.setImageResource(R.drawable.book_line_jiyinbaogao);
		}
		/**
		 * 绑定
		 */
		if ((box.getFqrcode() != null) && (!box.getFqrcode().equals(""))) {
			// Label text from the resource, followed by the bound code.
			book_tcode_ID.setText(R.string.Fqrcode);
			book_tcode_ID.append(box.getFqrcode());
			book_tcode_ID.setVisibility(View.VISIBLE);
			book_tcode.setText("样本\n已绑定");
		} else {
			book_tcode.setText("请点击左侧图标\n绑定样本");
		}

		/**
		 * 采集盒
		 */
		if ((box.getFreagentboxstate() != null)
				&& (!box.getFreagentboxstate().equals(""))) {
			// States "0", "1" and "2" are handled explicitly; any other non-empty value takes the
			// last branch.
			if (box.getFreagentboxstate().equals("0")) {
				book_noarr.setText("样本\n未接收");
			} else if (box.getFreagentboxstate().equals("1")) {
				book_noarr.setText("样本\n已接收");
				shijihe = 1;
			} else if (box.getFreagentboxstate().equals("2")) {
				book_noarr.setText(getResources().getString(
						R.string.Freagentbox)
						+ "已寄出");
			} else {
				book_noarr.setText(getResources().getString(
						R.string.Freagentbox)
						+ "已回复");
			}
		}

		if ((box.getFsamplestatetime() != null)
				&& (!box.getFsamplestatetime().equals(""))) {
			book_yangben_time.setVisibility(View.VISIBLE);
			book_yangben_time.setText(box.getFsamplestatetime());
		}
		/**
		 * 样本
		 */
		if ((box.getFsamplestate() != null)
				&& (!box.getFsamplestate().equals(""))) {
			if (box.getFsamplestate().equals("0")) {
				book_samp.setText("样本\n未收到");
				yangben_state = 0;
			} else if (box.getFsamplestate().equals("1")) {
				book_samp.setText("样本\n不合格");
				fsamplereson = box.getFsamplereson();
				yangben_state = 1;
			} else if (box.getFsamplestate().equals("2")) {
				book_samp.setText("样本\n合格");
				yangben_state = 2;
			} else {
				book_samp.setText("样本\n异常");
				yangben_state = 3;
			}
		}

		// Any non-empty time other than "0" marks sequencing as done. The same field is then shown
		// as the analysis time below.
		if ((box.getFgeneanalysisstatetime() != null)
				&& (!box.getFgeneanalysisstatetime().equals(""))) {
			if (!box.getFgeneanalysisstatetime().equals("0")) {
				book_genecomp.setText("测序\n已完成");
			}
		}

		/**
		 * 基因分析
		 */
		if ((box.getFgeneanalysisstatetime() != null)
				&& (!box.getFgeneanalysisstatetime().equals(""))) {
			book_jiyinfenxi_time.setVisibility(View.VISIBLE);
			book_jiyinfenxi_time.setText(box.getFgeneanalysisstatetime());
		}
		/**
		 * 基因报告
		 */
		if ((box.getFgenereportstate() != null)
				&& (!box.getFgenereportstate().equals(""))) {
			// Only "0" changes this stage, and it lights icon 5 whatever the boxtype is.
			if (box.getFgenereportstate().equals("0")) {
				book_iv5.setImageResource(R.drawable.book_jiyinbaogao);
				book_line5.setImageResource(R.drawable.book_line_jiyinbaogao);
				book_willcomp.setText("分析\n已完成");
			}
		}
		if ((box.getFgenereportstatetime() != null)
				&& (!box.getFgenereportstatetime().equals(""))) {
			book_jiyinbaogao_time.setVisibility(View.VISIBLE);
			book_jiyinbaogao_time.setText(box.getFgenereportstatetime().toString().trim());
		}

	}

	private void initView() {
		rl1 = (RelativeLayout) findViewById(R.id.liftbook_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.liftbook_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.liftbook_rl3);
		rl4 = (RelativeLayout) findViewById(R.id.liftbook_rl4);
		rl5 = (RelativeLayout) findViewById(R.id.liftbook_rl5);

		book_iv1 = (ImageView) findViewById(R.id.book_iv1);
		book_iv2 = (ImageView) findViewById(R.id.book_iv2);
		book_iv3 = (ImageView) findViewById(R.id.book_iv3);
		book_iv4 = (ImageView) findViewById(R.id.book_iv4);
		book_iv5 = (ImageView) findViewById(R.id.book_iv5);
		book_iv1.setOnClickListener(this);
		book_iv2.setOnClickListener(this);
		book_iv3.setOnClickListener(this);
		book_iv4.setOnClickListener(this);
		book_iv5.setOnClickListener(this);

		book_line1 = (ImageView) findViewById(R.id.book_line1);
		book_line2 = (ImageView) findViewById(R.id.book_line2);
		book_line3 = (ImageView) findViewById(R.id.book_line3);
		book_line4 = (ImageView) findViewById(R.id.book_line4);
		book_line5 = (ImageView) findViewById(R.id.book_line5);

		book_yangben_time = (TextView) findViewById(R.id.book_yangben_time);
		book_jiyinfenxi_time = (TextView) findViewById(R.id.book_jiyinfenxi_time);
		book_jiyinbaogao_time = (TextView) findViewById(R.id.book_jiyinbaogao_time);

		book_tcode_ID = (TextView) findViewById(R.id.book_tcode_ID);
		book_tcode = (TextView) findViewById(R.id.book_tcode);
		book_noarr = (TextView) findViewById(R.id.book_noarr);
		book_samp = (TextView) findViewById(R.id.book_samp);
		book_genecomp = (TextView) findViewById(R.id.book_genecomp);
		book_willcomp = (TextView) findViewById(R.id.book_willcomp);
		book_tcode.setOnClickListener(this);
		book_noarr.setOnClickListener(this);
		book_samp.setOnClickListener(this);
		book_genecomp.setOnClickListener(this);
		book_willcomp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only book_iv1 and book_samp act here; the other registered views fall through to
		// default.
		switch (v.getId()) {
		case R.id.book_iv1:
			Intent intent;
			if (flag) {
				if (box != null) {
					boxtype = box.getBoxtype();
				}
				// Scanning is allowed for a new box or when the sample was rejected, "1", or
				// abnormal, "3". When box is null, boxtype is 1 and the check stops before box is
				// read; a box with no sample state yet is neither.
				if ((boxtype == 1)||("1".equals(box.getFsamplestate()))||("3".equals(box.getFsamplestate()))) {
					intent = new Intent();
					intent.setClass(this, MipcaActivityCapture.class);
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}
			}
			break;
		case R.id.book_samp:
			// The reason dialog opens only for a rejected sample, state 1.
			if(yangben_state==1){
				MyDialog dialog=new MyDialog(this,fsamplereson);
				dialog.show();
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * Request code that onActivityResult matches to route the scan back to callback.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans, other request codes and missing data are ignored. The "result" extra
		// carries the scanned text.
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK && data != null) {
			callback(data.getStringExtra("result"));
		}
	}

	/**
	 * Reads user, which initData sets just before this call.
	 */
	private void getReagentbox() {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.getReagentbox(mContext, user.getFUserId() + "");
		Global.get(mContext, "/reagentbox!request.action", entity, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Set before the result is checked, so even a non-success reply enables scanning
				// from the first icon.
				flag = true;
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					book_tcode.setVisibility(View.VISIBLE);
					if (resultData.isSuccess()) {

						box = new Gson().fromJson(resultData.getResult(), ReagentboxBean.class);
						initViewData(box);
					}else{
						// A non-success reply is treated as no bound sample. The first stage is
						// lit, and the prompt's button opens the scanner unless the sample state
						// is 2.
						book_tcode.setText("请点击左侧图标\n绑定样本");
						book_iv1.setImageResource(R.drawable.book_scanning);
						book_line1.setImageResource(R.drawable.book_line_scanning);
						showMyDialog("请绑定样本", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (yangben_state != 2) {
									Intent intent = new Intent();
									intent.setClass(CaiJiHeActivity.this, MipcaActivityCapture.class);
									startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
								}
							}
						});
					}
				} catch (UserLoginInfoErrorException e1) {
					e1.printStackTrace();
					// A login error is handed to the exception's excute with this activity.
					e1.excute(CaiJiHeActivity.this);
				}
			}
			@Override
			public void onFailure(int statusCode) {
				flag = false;
				getLoadingDialog().dismiss();
				// Retry reissues the whole request, and the loading dialog shows again.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						getReagentbox();
					}
				});
			}
		});

	}

	private void BandCode(final String tcode_ID) {
		getLoadingDialog().show();
		// Sends the user id and the scanned code to the same endpoint as getReagentbox.
		String entity = NetworkPackageUtils.BandCode(mContext, user.getFUserId() + "", tcode_ID);
		Global.get(mContext, "/reagentbox!request.action", entity, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					if (resultData.isSuccess()) {
						ReagentboxBean box = new Gson().fromJson(resultData.getResult(), ReagentboxBean.class);
						initViewData(box);
					} else {
						showMyDialog(resultData.getMsg());
					}
				} catch (UserLoginInfoErrorException e1) {
					e1.printStackTrace();
					// Here a login error offers to retry the bind with the same code instead of
					// calling excute.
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
				// On failure it only hides the loading dialog.
				getLoadingDialog().dismiss();
			}

		});

	}

	@Override
	public void callback(final String code) {
		 // The length is captured here and checked when the second button is pressed.
		 final int code_length = code.length();
		 Util.Toast(this, code_length + "");
		 // The scanned code is the message. Both buttons dismiss, and only the second submits, and
		 // only for a length of 12. For example, a 12-character code calls BandCode, while a
		 // 10-character code shows an error toast.
		 buildMyDialog("绑定样本", code, "取消", new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, "提交", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (code_length == 12) {
						Util.Toast(mContext, "正在提交请稍等");
						BandCode(code);
					} else {
						Util.Toast(CaiJiHeActivity.this, "你扫描的二维码有误！");
					}			
				}
			}).show();	
	}

}
