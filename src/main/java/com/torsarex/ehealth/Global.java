package com.torsarex.ehealth;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URI;

/**
 * Network access and shared constants. The three base addresses have no trailing "/" and are set
 * by MyApplication from res/values/settings.xml.
 */
public class Global {

	/** 健康服务器地址 */
	public static String SERVER_ADDRESS;
	/** Jawbone UP 接口地址 */
	public static String JAWBONE_ADDRESS;
	/** 天气接口地址 */
	public static String WEATHER_ADDRESS;

	/** 本地文件目录, ends with "/" */
	public static String SD_PATH = Environment.getExternalStorageDirectory() + "/ehealth/";

	/** 渠道号 */
	public static String channelId = "ehealth";

	/**
	 * Action paths start with "/" because SERVER_ADDRESS has no trailing "/"; they are appended to
	 * it as they are.
	 */
	public static final String ACTION_User = "/user!request.action";
	public static final String ACTION_Health = "/health!request.action";
	public static final String ACTION_Jawbone = "/jawbone!request.action";
	public static final String ACTION_Subscription = "/subscription!request.action";
	public static final String ACTION_Letter = "/letter!request.action";

	private static final String CONTENT_TYPE = "application/json; charset=UTF-8";

	/**
	 * One client is shared by every request in the app.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The download in progress, kept so cancle() can stop it.
	 */
	private static RequestHandle downloadHandle;

	/**
	 * POSTs the JSON string as the request body to SERVER_ADDRESS + action.
	 */
	public static void get(Context context, String action, String entity,
			MyJsonHttpResponseHandler handler) {
		postJson(context, SERVER_ADDRESS + action, entity, handler);
	}

	/**
	 * 风险评估请求; sent the same way as get().
	 */
	public static void Questionget(Context context, String action, String entity,
			MyJsonHttpResponseHandler handler) {
		postJson(context, SERVER_ADDRESS + action, entity, handler);
	}

	private static void postJson(Context context, String url, String entity,
			MyJsonHttpResponseHandler handler) {
		StringEntity body;
		try {
			// A null entity is sent as an empty body. UTF-8 is always supported by Java, so the
			// catch below does not run in practice; if it did, nothing would be sent and the
			// handler would never be called.
			body = new StringEntity(entity == null ? "" : entity, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// loopj takes the Content-Type from the entity when there is one.
		body.setContentType(CONTENT_TYPE);
		// No extra headers are given, so the only Content-Type sent is the entity's.
		client.post(context, url, body, null, handler);
	}

	/**
	 * GETs WEATHER_ADDRESS followed by the path and query of the given URL, with the params added
	 * to the query.
	 */
	public static void getWeather(Context context, String url, RequestParams params,
			MyJsonHttpResponseHandler handler) {
		// Only the path and query of url are kept, and its scheme and host are dropped. For
		// example, path "/weather/now" with query "city=1" becomes WEATHER_ADDRESS +
		// "/weather/now?city=1". A malformed url makes URI.create throw IllegalArgumentException.
		URI uri = URI.create(url);
		StringBuilder target = new StringBuilder(WEATHER_ADDRESS);
		if (uri.getRawPath() != null) {
			target.append(uri.getRawPath());
		}
		if (uri.getRawQuery() != null) {
			target.append('?').append(uri.getRawQuery());
		}
		// loopj adds params to the query built above.
		client.get(context, target.toString(), params, handler);
	}

	/**
	 * 下载文件 into the handler's file.
	 */
	public static void downloadFile(Context context, String url,
			RangeFileAsyncHttpResponseHandler handler) {
		// Only the latest handle is kept, so cancle() stops only the most recently started
		// download.
		downloadHandle = client.get(context, url, handler);
	}

	/**
	 * 取消下载
	 */
	public static void cancle() {
		if (downloadHandle != null) {
			downloadHandle.cancel(true);
			// Cleared so that a second cancle() does nothing.
			downloadHandle = null;
		}
	}
}
