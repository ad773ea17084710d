package com.torsarex.ehealth.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.view.ActionSheetDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Input checks, time formatting and small helpers shared by the screens.
 */
public class Util {

	/** 11位手机号, starting with 1 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/** 6-12位数字和字母的组合: only letters and digits, with at least one of each */
	private static final Pattern PASSWORD = Pattern
			.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 十进制数, e.g. "65" or "65.5" */
	private static final Pattern NUMBER = Pattern.compile("^\\d+(\\.\\d*)?$");

	public static boolean validateMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean validatePassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Needs a leading digit: "65." passes, while ".5", "-1" and "" fail. Null gives false.
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Seconds as hours and minutes, e.g. 27000 gives "7小时30分"; the leftover seconds are dropped.
	 */
	public static String formatTime(int seconds) {
		// Integer division: 27059 s gives 450 min, i.e. 7 h 30 min. Negative input gives negative
		// parts, e.g. -27000 gives "-7小时-30分".
		int minutes = seconds / 60;
		return minutes / 60 + "小时" + minutes % 60 + "分";
	}

	/**
	 * The result of the reply read as a JSON array; an empty array when it is missing or not an
	 * array.
	 */
	public static JSONArray getJSONArrayByJSONString(ResultData data) {
		// A null reply or result gives an empty array, so callers can loop over it without null
		// checks.
		if (data == null || data.getResult() == null) {
			return new JSONArray();
		}
		try {
			return new JSONArray(data.getResult());
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	/**
	 * Width and height of a drawable as stored (outWidth/outHeight), without decoding its pixels.
	 */
	public static Options getBitmapHightWeight(Context context, int resId) {
		Options options = new Options();
		// Only the bounds are read. decodeStream then returns null and no pixel memory is taken.
		options.inJustDecodeBounds = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				// Closed even when decoding throws.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return options;
	}

	/**
	 * 头像来源: item 1 拍照, item 2 从相册选择.
	 */
	public static ActionSheetDialog getIconDialog(Context context,
			ActionSheetDialog.OnSheetItemClickListener listener) {
		return new ActionSheetDialog(context)
				.addSheetItem("拍照", listener)
				.addSheetItem("从相册选择", listener);
	}
}
