/*
 * Shows and edits the signed-in user's profile (phone, sex, email, address, height and avatar),
 * starting from the user stored by SettingsHelper. Tapping a field's edit icon enables that field.
 * Tapping the icon again validates all three editable values and sends them in one request, and
 * the stored user is updated only on success. The avatar goes through a chain of
 * startActivityForResult calls: camera or gallery, then a 300x300 crop. The cropped bitmap is
 * written under Global.SD_PATH and uploaded on a worker thread. The returned URL is posted through
 * the Handler to resetUserpic, which saves it on the server and refreshes the icon here and in
 * MainActivity.
 */
package com.torsarex.ehealth.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.activity.AboutUsActivity;
import com.torsarex.ehealth.activity.CaiJiHeActivity;
import com.torsarex.ehealth.activity.ChangePwdActivity;
import com.torsarex.ehealth.activity.FeedBackActivity;
import com.torsarex.ehealth.activity.LoginActivity;
import com.torsarex.ehealth.activity.MainActivity;
import com.torsarex.ehealth.activity.QuestionnaireActivity;
import com.torsarex.ehealth.bean.PersonDataBean;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UploadFile;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.ActionSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout person_root;
	private ImageView person_icon, person_email_iv, person_addr_iv,
			person_hight_iv;
	private TextView person_phone, person_sex, person_email, person_address;
	private EditText person_hight_et, person_email_et, person_address_et;
	private RelativeLayout person_password, person_feedback, person_aboutus,
			person_jiankangwenjuan, person_caijihe;
	private Button person_logoff;

	/**
	 * Snapshot of the stored user taken in initData. Edits are applied to it and persisted only
	 * after the server confirms them.
	 */
	private UserInfo user;
	/**
	 * editingEmail, editingAddress, editingHeight record whether email, address or height is in
	 * edit mode. At most one is true at a time, since entering one mode clears the other two.
	 */
	private boolean editingEmail, editingAddress, editingHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initDataView writes into the views that
		// initView looks up.
		View view = inflater.inflate(R.layout.act_personcenter, container,
				false);
		initView(view);
		initToolbar("个人中心", view, true);
		setImmerseLayout(view.findViewById(R.id.title_layout));
		initData();
		return view;
	}

	private void initData() {
		// A null or empty photo path leaves the layout's default icon. Otherwise Picasso loads the
		// URL and falls back to menu_icon while loading or on error.
		user = SettingsHelper.getUserInfo(mContext);
		if (user.getFPhotoPath() != null&&!user.getFPhotoPath().equals("")) {
			Picasso.with(mContext).load(user.getFPhotoPath())
					.placeholder(R.drawable.menu_icon)
					.error(R.drawable.menu_icon).into(person_icon);
		}
		initDataView();
	}

	private void initDataView() {
		// The collection and questionnaire rows are shown only for state "0"; for any other state
		// they keep their visibility from the layout.
		if(user.getState().equals("0")){
			person_caijihe.setVisibility(View.VISIBLE);
			person_jiankangwenjuan.setVisibility(View.VISIBLE);
		}
		String number = user.getFPhoneNo();
		person_phone.setText(number);
		// Sex 0 and 1 map to the two labels; any other value leaves the text from the layout.
		if (user.getFSex() == 0)
			person_sex.setText("男");
		if (user.getFSex() == 1)
			person_sex.setText("女");
		person_email_et.setText(user.getFEmail());
		person_address_et.setText(user.getFAddress());
		person_hight_et.setText(user.getFheight());

		person_hight_et.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (s.toString().length() == 1 && text.equals("0")) {
					s.clear();
				}
			}

		});
	}

	private void initView(View view) {
		person_root = (RelativeLayout) view.findViewById(R.id.person_root);
		person_icon = (ImageView) view.findViewById(R.id.person_icon);
		person_icon.setOnClickListener(this);
		person_phone = (TextView) view.findViewById(R.id.person_phone);
		person_sex = (TextView) view.findViewById(R.id.person_sex);
		person_email = (TextView) view.findViewById(R.id.person_email);
		person_address = (TextView) view.findViewById(R.id.person_address);

		person_hight_et = (EditText) view.findViewById(R.id.person_hight_et);
		person_email_et = (EditText) view.findViewById(R.id.person_email_et);
		person_address_et = (EditText) view
				.findViewById(R.id.person_address_et);
		person_email_iv = (ImageView) view.findViewById(R.id.person_email_iv);
		person_addr_iv = (ImageView) view.findViewById(R.id.person_addr_iv);
		person_hight_iv = (ImageView) view.findViewById(R.id.person_hight_iv);
		person_email_iv.setOnClickListener(this);
		person_addr_iv.setOnClickListener(this);
		person_hight_iv.setOnClickListener(this);
		person_password = (RelativeLayout) view
				.findViewById(R.id.person_password);
		person_feedback = (RelativeLayout) view
				.findViewById(R.id.person_feedback);
		person_aboutus = (RelativeLayout) view.findViewById(R.id.person_aboutus);
		person_caijihe=(RelativeLayout) view.findViewById(R.id.person_caijihe);
		person_jiankangwenjuan = (RelativeLayout) view.findViewById(R.id.person_jiankangwenjuan);
		person_password.setOnClickListener(this);
		person_feedback.setOnClickListener(this);
		person_aboutus.setOnClickListener(this);
		person_caijihe.setOnClickListener(this);
		person_jiankangwenjuan.setOnClickListener(this);
		person_logoff = (Button) view.findViewById(R.id.person_logoff);
		person_logoff.setOnClickListener(this);

		// All three fields start read-only; only the matching edit icon in onClick turns one on.
		person_address_et.setEnabled(false);
		person_email_et.setEnabled(false);
		person_hight_et.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Every click first makes all three fields read-only. The branch for the tapped edit icon
		// then re-enables only its own field, so at most one field accepts input.
		person_address_et.setEnabled(false);
		person_email_et.setEnabled(false);
		person_hight_et.setEnabled(false);
		switch (v.getId()) {
		case R.id.person_icon:
			Util.getIconDialog(mContext, new mOnSheetItemClickListener())
					.show();
			break;
		case R.id.person_hight_iv:
			// First tap enters height edit mode: its icon becomes the check mark, the other two
			// revert and their flags are cleared, and focus plus the soft keyboard move to the
			// height field. Text left unsaved in a field that was being edited stays there and is
			// sent with the next save, because every save sends all three values.
			if (!editingHeight) {
				person_hight_iv.setImageResource(R.drawable.personcenter_gou);
				person_addr_iv.setImageResource(R.drawable.person_edit_iv);
				person_email_iv.setImageResource(R.drawable.person_edit_iv);
				editingEmail = false;
				editingAddress = false;
				person_hight_et.setEnabled(true);
				person_hight_et.setFocusableInTouchMode(true);
				person_hight_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) person_hight_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(person_hight_et, 0);
				editingHeight = true;
			} else {
				// Second tap: all icons revert and the three trimmed values go to
				// ifEmailandAddress. The field is locked and the flag cleared even if validation
				// fails, so rejected text stays visible but unsaved.
				person_hight_iv.setImageResource(R.drawable.person_edit_iv);
				person_email_iv.setImageResource(R.drawable.person_edit_iv);
				person_addr_iv.setImageResource(R.drawable.person_edit_iv);
				ifEmailandAddress(person_email_et.getText().toString().trim(),
						person_address_et.getText().toString().trim(),
						person_hight_et.getText().toString().trim());
				person_hight_et.setEnabled(false);
				editingHeight = false;
			}
			break;
		case R.id.person_email_iv:
			// Same enter/confirm toggle as height, for the email field.
			if (!editingEmail) {
				person_email_iv.setImageResource(R.drawable.personcenter_gou);
				person_addr_iv.setImageResource(R.drawable.person_edit_iv);
				person_hight_iv.setImageResource(R.drawable.person_edit_iv);
				editingAddress = false;
				editingHeight = false;
				person_email_et.setEnabled(true);
				person_email_et.setFocusableInTouchMode(true);
				person_email_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) person_email_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(person_email_et, 0);
				editingEmail = true;
			} else {
				person_addr_iv.setImageResource(R.drawable.person_edit_iv);
				person_email_iv.setImageResource(R.drawable.person_edit_iv);
				person_hight_iv.setImageResource(R.drawable.person_edit_iv);
				ifEmailandAddress(person_email_et.getText().toString().trim(),
						person_address_et.getText().toString().trim(),
						person_hight_et.getText().toString().trim());
				person_email_et.setEnabled(false);
				editingEmail = false;
			}
			break;
		case R.id.person_addr_iv:
			// Same enter/confirm toggle as height, for the address field.
			if (!editingAddress) {
				person_addr_iv.setImageResource(R.drawable.personcenter_gou);
				person_email_iv.setImageResource(R.drawable.person_edit_iv);
				person_hight_iv.setImageResource(R.drawable.person_edit_iv);
				editingEmail = false;
				editingHeight = false;
				person_address_et.setEnabled(true);
				person_address_et.setFocusableInTouchMode(true);
				person_address_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) person_address_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(person_address_et, 0);
				editingAddress = true;
			} else {
				person_email_iv.setImageResource(R.drawable.person_edit_iv);
				person_addr_iv.setImageResource(R.drawable.person_edit_iv);
				person_hight_iv.setImageResource(R.drawable.person_edit_iv);
				ifEmailandAddress(person_email_et.getText().toString().trim(),
						person_address_et.getText().toString().trim(),
						person_hight_et.getText().toString().trim());
				person_address_et.setEnabled(false);
				editingAddress = false;
			}
			break;
		case R.id.person_password:
			ChangePwdActivity.actionStart(mContext);
			break;
		case R.id.person_feedback:
			FeedBackActivity.actionStart(mContext);
			break;
		case R.id.person_aboutus:
			AboutUsActivity.actionStart(mContext);
			break;
		case R.id.person_caijihe:
			CaiJiHeActivity.actionStart(mContext);
			break;
			case R.id.person_jiankangwenjuan:
				QuestionnaireActivity.actionStart(mContext);
				break;
		case R.id.person_logoff:
			EMChatManager.getInstance().logout();//退出环信
			// Reads a fresh copy from SettingsHelper, marks it logged out and stores it. The host
			// activity is then finished after LoginActivity starts, so Back does not return to
			// this screen.
			UserInfo user = SettingsHelper.getUserInfo(mContext);
			user.setLogin(false);
			SettingsHelper.setUserInfo(mContext, user);
			LoginActivity.actionStart(mContext);
			getActivity().finish();
			break;
		}
	}

	private void getUserData() {
		// Fetches the user's profile. The loading dialog is dismissed in both callbacks, and a
		// network failure offers a retry that calls this method again.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.getUserData(mContext,
				user.getFPhoneNo());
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
								Gson gson = new Gson();
								PersonDataBean bean = gson.fromJson(
										data.getResult(), PersonDataBean.class);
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
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								getUserData();
							}
						});
					}
				});
	}

	private void ifEmailandAddress(String em, String addr, String hight) {
		// Checks run in a fixed order and the first failure shows its dialog and stops, so only a
		// fully valid set reaches changeUserData. Example: a valid email, address "" and height
		// "170" shows the address prompt and sends nothing. A height of "0" is rejected here as
		// well.
		if (em == null || em.equals("")) {
			showMyDialog("请输入邮箱");
		} else {
			if (!Util.validateEmail(em)) {
				showMyDialog("请输入正确的邮箱");
			} else {
				if (addr == null || addr.equals("")) {
					showMyDialog("请输入地址");
				} else {
					if (hight == null || hight.equals("") || hight.equals("0")) {
						showMyDialog("请输入正确的身高");
					} else {
						changeUserData(em, addr, hight);
					}
				}
			}
		}
	}

	private void changeUserData(final String email, final String address,
			final String hight) {
		// Sends email, address and height together for the user's phone number. On success the
		// in-memory user is updated and persisted, so the next SettingsHelper.getUserInfo sees the
		// new values. A server-side refusal shows the server's message. A network failure offers a
		// retry with the same captured values.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.changeUserData(mContext,
				user.getFPhoneNo(), email, address, hight);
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
								Util.Toast(mContext, "修改成功!");
								user.setFEmail(email);
								user.setFAddress(address);
								user.setFheight(hight);
								SettingsHelper.setUserInfo(mContext, user);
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
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								changeUserData(email, address, hight);
							}
						});
					}
				});
	}

	/**
	 * Request codes for the avatar chain: PHOTOHRAPH for the camera, PHOTOZOOM for the gallery
	 * pick, and PHOTORESOULT for the crop. NONE is compared with resultCode, where a cancelled
	 * activity returns 0.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Points at the Global.SD_PATH directory; it is set each time an action-sheet item is chosen.
	 */
	private File file;

	class mOnSheetItemClickListener implements ActionSheetDialog.OnSheetItemClickListener {

		@Override
		public void onClick(int which) {
			// The folder is created before either intent starts, so the camera has a directory to
			// write healthicon.jpg into. Choices other than 1 and 2 only create the folder.
			file = new File(Global.SD_PATH);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			switch (which) {
			case 1:// 打开照相机
				Intent intentcamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file instead of returning it.
				// onActivityResult rebuilds the same path as Global.SD_PATH + "healthicon.jpg",
				// which matches only if SD_PATH ends with a separator.
				intentcamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(file, "healthicon.jpg")));
				startActivityForResult(intentcamera, PHOTOHRAPH);
				break;
			case 2:// 从图库中选取
				Intent intentmapd = new Intent(Intent.ACTION_PICK, null);
				intentmapd.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intentmapd, PHOTOZOOM);
				break;
			}
		}

	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square (aspectX = aspectY = 1), 300x300 image. With
		// return-data true the cropped Bitmap comes back in the result extras under "data", which
		// the PHOTORESOULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment.
	 * Messages from the upload thread are therefore handled there, where dialogs and the network
	 * call in resetUserpic are started. what == 1 marks an upload result whose obj is the server's
	 * raw reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String url_back = (String) msg.obj;
				String url = null;
				try {
					JSONObject job = new JSONObject(url_back);
					// A failed upload ("") or a reply without "imageurl" is told, and no avatar
					// is set.
					url = job.getString("imageurl");
				} catch (JSONException e) {
					e.printStackTrace();
					showMyDialog(R.string.wangluoshibai);
					return;
				}
				resetUserpic(url);
			}

		}
	};

	private void upimage(final String name) {
		// The upload runs on its own thread because Android forbids network I/O on the main
		// thread. Its result comes back only as a Message to handler, never by touching views
		// directly.
		Thread t = new Thread() {
			@Override
			public void run() {
				// Posts the file Global.SD_PATH + name to the server's /imageuploads endpoint and
				// passes whatever string comes back to the handler.
				String url_back = UploadFile.uploadFile(Global.SERVER_ADDRESS
						+ "/imageuploads", Global.SD_PATH + name, name);
				// 向主线程发送消息
				Message message = Message.obtain();
				message.obj = url_back;
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		t.start();
	}

	private void resetUserpic(final String url) {
		// Records the uploaded image URL as the user's photo. The server echoes the stored path as
		// FPhotoPath, and that value, not the uploaded URL, is loaded into the icon and handed to
		// MainActivity.changeIcon so the host activity's copy of the icon changes as well. A
		// network failure offers a retry with the same URL.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.changeUserIcon(mContext,
				user.getFPhoneNo(), url);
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
								String urlnew = null;
								try {
									urlnew = new JSONObject(data.getResult())
											.getString("FPhotoPath");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Picasso.with(mContext).load(urlnew)
										.placeholder(R.drawable.menu_icon)
										.error(R.drawable.menu_icon)
										.into(person_icon);
								MainActivity act = (MainActivity) getActivity();
								act.changeIcon(urlnew);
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
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								resetUserpic(url);
							}
						});
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity returns result code 0 (Activity.RESULT_CANCELED), which
		// equals NONE, so the chain stops there.
		if (resultCode == NONE)
			return;
		// 调用相机拍照
		if (requestCode == PHOTOHRAPH) {
			// The camera branch comes before the null check because a capture with EXTRA_OUTPUT
			// saves to the file and may return no Intent. Its input for the crop is the saved
			// file.
			File picture = new File(Global.SD_PATH + "healthicon.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// A gallery pick returns the chosen image's Uri in the Intent data, which becomes the
			// crop input.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop result carries the Bitmap in its extras. It is written as JPEG at quality
			// 100 over healthicon.jpg, replacing any earlier camera file with the cropped version.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(Global.SD_PATH
							+ "healthicon.jpg");
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} finally {
					// The stream is closed in finally so the file handle is released whether
					// compress succeeds or opening the file failed.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Upload is started only once the file is written, so no stale file is sent.
				upimage("healthicon.jpg");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
