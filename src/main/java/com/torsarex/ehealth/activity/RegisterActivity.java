/*
 * Drives a sign-up screen. It fetches an image captcha on start and sends an SMS code once the
 * phone number and the captcha text are filled in. Registration is submitted only after a chain of
 * field checks. Gender and birthday are chosen in two bottom popups whose confirm buttons write
 * text into their fields; register() later turns that gender text into 0 or 1 and the birthday
 * text into yyyy-MM-dd. Every server call goes through Global.get with a JSON handler, and a
 * network failure offers a retry that reruns the same method.
 */
package com.torsarex.ehealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ImageCode;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText editTextName, editTextPassword, editTextCode,
			editTextGender, editTextStature, editTextBirthday, editTextPhone,
			edittext_register_tupiancode;

	private CheckBox checkBox1;

	private PopupWindow popupWindowGender, popupWindowBirthday;

	private DatePicker datePicker;

	private NumberPicker numberPicker;

	private TextView textViewGetCode;

	private Context mContext;

	/**
	 * Seconds left on the SMS resend countdown. delayedSmsBtn counts it down and resets it to 60
	 * when the countdown ends, so every send in this activity instance starts from 60.
	 */
	int time = 60;

	/**
	 * Started for a result: a successful registration calls setResult(RESULT_OK) before finishing,
	 * so the caller gets RESULT_OK back for its requestCode.
	 */
	public static void actionStart(Activity context, int requestCode) {
		Intent i = new Intent(context, RegisterActivity.class);
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		setImmerseLayout(findViewById(R.id.title_layout));
		initToolbar(R.string.zhuce, true);
		initView();
		// initData must run after initView, because it configures numberPicker and checkBox1,
		// which are found there. setListener comes last and uses refresh_register_code, which is
		// also assigned in initView.
		initData();
		// Starts the first captcha fetch. Until a response or failure arrives, isrefresh stays
		// false, so taps on the refresh text are ignored.
		getImageCode();
		setListener();
	}

	public void initView() {
		edittext_register_tupiancode = (EditText) this
				.findViewById(R.id.edittext_register_tupiancode);
		iv_register_code = (ImageView) this
				.findViewById(R.id.iv_register_code);
		refresh_register_code = (TextView) this.findViewById(R.id.refresh_register_code);
		editTextName = (EditText) findViewById(R.id.edittext_register_name);
		editTextPhone = (EditText) findViewById(R.id.edittext_register_phone);
		editTextGender = (EditText) findViewById(R.id.edittext_register_gender);
		editTextStature = (EditText) findViewById(R.id.edittext_register_stature);
		editTextBirthday = (EditText) findViewById(R.id.edittext_register_birthday);
		editTextPassword = (EditText) findViewById(R.id.edittext_register_password);
		editTextCode = (EditText) findViewById(R.id.edittext_register_code);
		textViewGetCode = (TextView) findViewById(R.id.textview_register_getcode);
		checkBox1 = (CheckBox) findViewById(R.id.checkbox_register_protocol1);

		editTextStature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = editTextStature.getText().toString().trim();
				// a height may not start with 0, so clear the field
				int indexOf = text.indexOf('0');
				if (indexOf == 0) {
					editTextStature.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Used only as the inflation parent so the popup layouts get suitable LayoutParams;
		// attachToRoot is false, so they are not added to this layout.
		LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);

		View popView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_birthday, layout, false);

		View popViewGender = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_gender, layout, false);

		// 声明出日期选择弹出框的取消和确定按钮 并设置点击事件
		popView.findViewById(R.id.pop_birthday_cancel).setOnClickListener(this);
		popView.findViewById(R.id.pop_birthday_confirm).setOnClickListener(
				this);

		// 声明出性别选择弹出框的取消和确定按钮 并设置点击事件
		popViewGender.findViewById(R.id.pop_gender_cancel).setOnClickListener(
				this);
		popViewGender.findViewById(R.id.pop_gender_confirm)
				.setOnClickListener(this);

		// 声明出日期选择器
		datePicker = (DatePicker) popView.findViewById(R.id.pop_datePicker);
		// Caps the picker at the current moment, so a birthday in the future cannot be chosen.
		datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		// 声明出性别选择器
		numberPicker = (NumberPicker) popViewGender
				.findViewById(R.id.numpic_gender);
		numberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 初始化弹出框
		popupWindowBirthday = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindowGender = new PopupWindow(popViewGender,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		popupWindowBirthday.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
		popupWindowGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));

	}

	public void initData() {
		// Values 0 and 1 index the two displayed labels. The gender confirm branch treats 0 as the
		// first label and any other value as the second.
		numberPicker.setMaxValue(1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(new String[] { "男", "女" });
		// The agreement box starts checked, so register() passes its last check unless the user
		// unticks it.
		checkBox1.setChecked(true);
	}

	public void setListener() {
		refresh_register_code.setOnClickListener(this);
		editTextGender.setOnClickListener(this);
		editTextBirthday.setOnClickListener(this);
		textViewGetCode.setOnClickListener(this);
		findViewById(R.id.textview_register_protocol1).setOnClickListener(this);
		findViewById(R.id.textview_register_protocol2).setOnClickListener(this);
		findViewById(R.id.button_register_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager im = null;
		switch (v.getId()) {
		case R.id.refresh_register_code:
		// isrefresh is cleared here and set back to true in both callbacks of getImageCode, so
		// repeated taps while a captcha loads start at most one request.
		if (isrefresh) {
			getImageCode();
			isrefresh = false;
		}
			break;
		case R.id.textview_register_getcode:
			sendSms();
			break;
		case R.id.edittext_register_gender:
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			popupWindowGender.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.edittext_register_birthday:
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			popupWindowBirthday.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.button_register_register:
			register();
			break;
		case R.id.textview_register_protocol1:
			LocalWebActivity.actionStart(mContext,
					"file:///android_asset/html/all_dna.html",
					getString(R.string.yueduxieyi2));
			break;
		case R.id.textview_register_protocol2:
			LocalWebActivity.actionStart(mContext,
					"file:///android_asset/html/kangma.html",
					getString(R.string.yueduxieyi2));
			break;
		case R.id.pop_birthday_cancel:
			popupWindowBirthday.dismiss();
			break;
		case R.id.pop_birthday_confirm:
			// getMonth is zero-based, hence the +1; for example, picking 5 March 1990 gives
			// 1990年3月5日. register() parses this exact pattern back, and its MM and dd fields also
			// accept the single-digit month and day written here.
			editTextBirthday.setText(datePicker.getYear() + "年"
					+ (datePicker.getMonth() + 1) + "月"
					+ datePicker.getDayOfMonth() + "日");
			popupWindowBirthday.dismiss();
			break;
		case R.id.pop_gender_cancel:
			popupWindowGender.dismiss();
			break;
		case R.id.pop_gender_confirm:
			// 0 is the first displayed label and is written as 男; 1 is written as 女, the text
			// register() maps to gender 1.
			if (numberPicker.getValue() == 0) {
				editTextGender.setText("男");
				popupWindowGender.dismiss();
			} else {
				editTextGender.setText("女");
				popupWindowGender.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order: empty phone, phone format via Util.validateMobileNO, then empty captcha
	 * text. Only when all three pass is the code requested, with the token from the last captcha
	 * response, or null if none has arrived.
	 */
	private void sendSms() {
		String phoneNum = editTextPhone.getText().toString();
		String ivcode = edittext_register_tupiancode.getText().toString().trim();
		if (phoneNum == null || phoneNum.equals("")) {
			showMyDialog(R.string.shoujikong);
		} else if (!Util.validateMobileNO(phoneNum)) {
			showMyDialog(R.string.shoujigeshicuowu);
		} else if ("".equals(ivcode)) {
			showMyDialog(R.string.tupianyanzhengmakong);
		} else {
			sendCode(phoneNum, ivcode, imagecode == null ? null : imagecode.getToken());
		}
	}

	/**
	 * Shows the loading dialog, which both callbacks dismiss. The countdown starts only when the
	 * server reports success; a failure response shows its message and leaves the button enabled.
	 */
	private void sendCode(String phoneNum, String imagecode, String imagetoken) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateCode(phoneNum, 0,
				imagecode, imagetoken);
		Global.get(mContext, Global.ACTION_User, entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						ResultData data;
						try {
							data = new ResultData(response);
							if (data.isSuccess()) {
								delayedSmsBtn();
								Toast.makeText(mContext, "验证码发送成功",
										Toast.LENGTH_SHORT).show();
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							// An exception from ResultData is only printed, and the screen is left
							// as it is.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {
								// Retrying goes back through sendSms, so the phone and captcha
								// fields are read and checked again.
								sendSms();
							}
						});
					}
				});
	}

	/**
	 * Disables the button, shows the seconds left, and reschedules itself every second through
	 * mHandler. Starting at 60, the label shows 60, 59, down to 1. When the runnable finds time at
	 * 1, it re-enables the button, restores its label and resets time to 60 without ever showing
	 * 0.
	 */
	private void delayedSmsBtn() {
		textViewGetCode.setEnabled(false);
		textViewGetCode.setText(time + "");
		if (time > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (time - 1 == 0) {
						textViewGetCode.setEnabled(true);
						textViewGetCode.setText(R.string.huoquyanzhengma);
						time = 60;
					} else {
						time--;
						delayedSmsBtn();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Validates in a fixed order and reports only the first problem: name, gender, height,
	 * birthday, phone presence and format, password presence and format, code presence, code
	 * length of exactly 6, and last the agreement box. Name, phone and code are trimmed; gender,
	 * height and password are checked as typed.
	 */
	private void register() {
		String name = editTextName.getText().toString().trim();
		String genders = editTextGender.getText().toString();
		String stature = editTextStature.getText().toString();
		String birthday = editTextBirthday.getText().toString();
		String phone = editTextPhone.getText().toString().trim();
		String password = editTextPassword.getText().toString();
		String code = editTextCode.getText().toString().trim();
		if (name == null || name.equals("")) {
			showMyDialog(R.string.namekong);
		} else if (genders == null || genders.equals("")) {
			showMyDialog("请输入用户性别");
		} else if (stature == null || stature.equals("")) {
			showMyDialog("请输入身高");
		} else if (birthday == null || birthday.equals("")) {
			showMyDialog("请填写被检人的出生日期");
		} else if (phone == null || phone.equals("")) {
			showMyDialog(R.string.shoujikong);
		} else if (!Util.validateMobileNO(phone)) {
			showMyDialog(R.string.shoujigeshicuowu);
		} else if (password == null || password.equals("")) {
			showMyDialog(R.string.mimakong);
		} else if (!Util.validatePassword(password)) {
			showMyDialog("密码格式不正确,请输入6-12位数字和字母的组合");
		} else if (code == null || code.equals("")) {
			showMyDialog(R.string.yanzhengmakong);
		} else if (code.length() != 6) {
			showMyDialog("验证码格式错误");
		} else if (!checkBox1.isChecked()) {
			showMyDialog(R.string.yueduxieyitixing);
		} else {
			// Always sent as 1, since reaching this branch requires the agreement box to be
			// checked.
			int fagreement1 = 1;
			int gender = 0;
			// Gender text from the picker maps 女 to 1; every other value, including 男, stays 0.
			if (genders.equals("女")) {
				gender = 1;
			}
			try {
				// Converts the picker text to the request format; for example, 1990年3月5日 becomes
				// 1990-03-05. If parsing fails, the exception is printed and the original text is
				// sent unchanged.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",
						Locale.getDefault());
				Date date = format.parse(birthday);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				birthday = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.generateRegister(phone,
					password, code, name, gender, stature, birthday,
					fagreement1);
			Global.get(mContext, Global.ACTION_User, entity,
					new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							getLoadingDialog().dismiss();
							try {
								ResultData data = new ResultData(response);
								if (data.isSuccess()) {
									// The result is parsed as UserInfo and stored with
									// SettingsHelper before RESULT_OK is returned. If Gson yields
									// null, the screen stays open with no message.
									UserInfo user = new Gson().fromJson(
											data.getResult(), UserInfo.class);
									if (user != null) {
										SettingsHelper.setUserInfo(mContext,
												user);
										setResult(RESULT_OK);
										finish();
									}
								} else {
									showMyDialog(data.getMsg());
								}
							} catch (UserLoginInfoErrorException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode) {
							getLoadingDialog().dismiss();
							retryDialog(R.string.wangluoshibai,
									new Runnable() {
										@Override
										public void run() {
											// The retry reruns register(), which rereads and
											// revalidates every field, so edits made in the
											// meantime are used.
											register();
										}
									});
						}
					});
		}
	}

	/**
	 * Guard for the captcha refresh tap. It is false before the first captcha response and while a
	 * request is in flight.
	 */
	private boolean isrefresh;
	private TextView refresh_register_code;
	private ImageView iv_register_code;
	/**
	 * The last captcha received. Its token goes with the typed captcha text when the SMS code is
	 * requested, and it is replaced on each successful refresh.
	 */
	private ImageCode imagecode;

	/**
	 * The request body comes from a string resource and goes to ACTION_Health rather than
	 * ACTION_User. On success, the image URL from the response is loaded into iv_register_code
	 * with Picasso.
	 */
	public void getImageCode() {
		String entity = getResources().getString(R.string.getimagejson);
		Global.get(mContext, Global.ACTION_Health, entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						isrefresh = true;
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								imagecode = new Gson().fromJson(
										data.getResult(), ImageCode.class);
								Picasso.with(mContext)
										.load(imagecode.getImage())
										.into(iv_register_code);
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						isrefresh = true;
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								getImageCode();
							}
						});
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
