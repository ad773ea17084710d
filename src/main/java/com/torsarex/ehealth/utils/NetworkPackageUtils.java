/*
 * Builds the JSON request bodies that the app sends to its server, and returns most of them as
 * strings. Each request builder creates a top-level object whose "method" names the server action.
 * Most builders also add a nested "params" object that holds the call's arguments. Many builders
 * start from buildUserToken, buildUserTokenAndId or buildUserId, which read the stored user
 * through SettingsHelper.getUserInfo and place "token" and/or "userid" at the top level beside
 * "method". When a JSON or other caught exception occurs, a builder prints the stack trace and
 * returns null. No state is kept between calls, so the methods can be called in any order.
 */
package com.torsarex.ehealth.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.SleepEvent;
import com.torsarex.ehealth.bean.SportEvent;
import com.torsarex.ehealth.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPackageUtils {

	/**
	 * Collects "channel" from Global.channelId, the app's versionName and its package name. Unlike
	 * the request builders, it never returns null. If the package lookup fails, the JSON built so
	 * far is returned, which here holds only "channel".
	 */
	public static String buildCommonData(Context mContext) {
		JSONObject jo = new JSONObject();
		try {
			String pkgName = mContext.getPackageName();
			jo.put("channel", Global.channelId);
			jo.put("version", mContext.getPackageManager().getPackageInfo(
					pkgName, 0).versionName);
			jo.put("package", mContext.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Always adds a "token" key. It uses the stored user's token, or "" when no user is stored, so
	 * the server gets the key in both cases. It returns null only when an exception is thrown.
	 * Callers that then call put on that null get a NullPointerException.
	 */
	public static JSONObject buildUserToken(Context mContext) {
		JSONObject object = null;
		UserInfo user = null;
		try {
			object = new JSONObject();
			user = SettingsHelper.getUserInfo(mContext);
			if (user != null) {
				object.put("token", user.getToken());
			} else {
				object.put("token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Unlike buildUserToken, it adds keys only when a user is stored. With no user it returns an
	 * empty object, so "userid" and "token" are then both missing rather than empty.
	 */
	public static JSONObject buildUserTokenAndId(Context mContext) {
		JSONObject object = null;
		UserInfo user = null;
		try {
			object = new JSONObject();
			user = SettingsHelper.getUserInfo(mContext);
			if (user != null) {
				// Appending "" turns the id into a string whatever its type, so 42 is sent as the
				// JSON string "42" rather than a number.
				object.put("userid", user.getFUserId() + "");
				object.put("token", user.getToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Adds only "userid" and no token. The builders that start from it send no token.
	 */
	public static JSONObject buildUserId(Context mContext) {
		JSONObject object = null;
		UserInfo user = null;
		try {
			object = new JSONObject();
			user = SettingsHelper.getUserInfo(mContext);
			if (user != null) {
				object.put("userid", user.getFUserId() + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * A null argument leaves its key out, while an empty string is still sent. For example,
	 * ("123", null) gives method "login" with params {"loginmark":"123"}.
	 */
	public static String generateLogin(String phonenum, String password) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("loginmark", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			jo.put("method", "login");
			// putOpt skips a null value. Here params is never null, so this acts like put and
			// always adds "params", even when that object is empty.
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Each field is sent only when it is non-null and non-empty, so "" and null both leave the key
	 * out. Height goes under "fheight", whereas generateRegister uses "height". No token is added
	 * to this request.
	 */
	public static String changeUserData(Context mContext, String phonenum,
			String email, String address, String hight) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null && !phonenum.equals("")) {
				params.put("loginmark", phonenum);
			}
			if (email != null && !email.equals("")) {
				params.put("email", email);
			}
			if (address != null && !address.equals("")) {
				params.put("address", address);
			}
			if (hight != null && !hight.equals("")) {
				params.put("fheight", hight);
			}
			jo.put("method", "update");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Looks a user up by phone number under "FPhoneNo". No token is added. It uses the method name
	 * "get", which getReagentbox also uses, but with different params.
	 */
	public static String getUserData(Context mContext, String phonenum) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null && !phonenum.equals("")) {
				params.put("FPhoneNo", phonenum);
			}
			jo.put("method", "get");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Sends the phone number and photo path only when each is non-empty. No token is added.
	 */
	public static String changeUserIcon(Context mContext, String phonenum,
			String fphotopath) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null && !phonenum.equals("")) {
				params.put("FPhoneNo", phonenum);
			}
			if (fphotopath != null && !fphotopath.equals("")) {
				params.put("fphotopath", fphotopath);
			}
			jo.put("method", "resetUserpic");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * The string fields are omitted only when null; an empty string is still sent. "sex" and
	 * "fagreement1" are always sent as JSON numbers, for example gender 1 gives "sex":1.
	 */
	public static String generateRegister(String phonenum, String password,
			String yanzhengma, String userName, int gender, String stature,
			String birthday, int fagreement1) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("loginmark", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			if (yanzhengma != null) {
				params.put("codes", yanzhengma);
			}
			if (userName != null) {
				params.put("name", userName);
			}
			if (birthday != null) {
				params.put("birthday", birthday);
			}
			if (stature != null) {
				params.put("height", stature);
			}
			params.put("sex", gender);
			params.put("fagreement1", fagreement1);
			jo.put("method", "register");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * "logintype" is always sent as a number. The phone number, image code and image token are
	 * each omitted only when null.
	 */
	public static String generateCode(String phoneNum, int logintype,
			String imagecode, String imagetoken) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phoneNum != null) {
				params.put("loginmark", phoneNum);
			}
			if (imagecode != null) {
				params.put("imagecode", imagecode);
			}
			if (imagetoken != null) {
				params.put("imagetoken", imagetoken);
			}
			params.put("logintype", logintype);
			jo.put("method", "getYzCode");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Sends the phone number and verification code under the method "checkCode". No token is
	 * added.
	 */
	public static String generateForgetPwd(String phonenum, String yanzhengma) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("loginmark", phonenum);
			}
			if (yanzhengma != null) {
				params.put("codes", yanzhengma);
			}
			jo.put("method", "checkCode");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Sends the phone number and the new password under "resetPassword". No token is added.
	 */
	public static String generateResetPwd(String phonenum, String password) {
		try {
			final JSONObject jo = new JSONObject();
			// data
			JSONObject params = new JSONObject();
			if (phonenum != null) {
				params.put("loginmark", phonenum);
			}
			if (password != null) {
				params.put("password", password);
			}
			jo.put("method", "resetPassword");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String generateChangePwd(Context mContext, String FPhoneNo,
			String oldpassword, String newpassword) {
		try {
			// Starting from buildUserToken puts "token" beside "method" and "params". If that call
			// returns null, the put below throws a NullPointerException, and the catch turns it
			// into a null result.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (FPhoneNo != null) {
				params.put("FPhoneNo", FPhoneNo);
			}
			if (oldpassword != null) {
				params.put("oldpassword", oldpassword);
			}
			if (newpassword != null) {
				params.put("newpassword", newpassword);
			}
			jo.put("method", "uppwd");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 取试剂盒所有标签
	 */
	public static String getReagentbox(Context mContext, String fuserid) {
		try {
			// Carries the token at the top level, and "fuserid" in params only when it is
			// non-empty.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			jo.put("method", "get");
			jo.putOpt("params", params);
			// return data
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取用户患病详情
	 */
	public static String getFuDisease(Context mContext, String fuserid) {
		try {
			// Same shape as getReagentbox, but with the method "getDisease".
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			jo.put("method", "getDisease");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取疾病详情
	 */
	public static String getDiseaseDetails(Context mContext, String fuserid,
			String fudtype, String did) {
		// Each of the three ids is added to params only when it is non-empty. An empty string
		// therefore matches not passing it at all.
		try {
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			if (fudtype != null && !fudtype.equals("")) {
				params.put("fudtype", fudtype);
			}
			if (did != null && !did.equals("")) {
				params.put("did", did);
			}
			jo.put("method", "DiseaseDetails");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取基因信息
	 */
	public static String getGenes(Context mContext) {
		try {
			// "params" is always an empty object. The request carries only the token and the
			// method name.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			jo.put("method", "getByGenesList");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 提交意见反馈
	 */
	public static String setMessage(Context mContext, String content) {
		try {
			// Uses buildUserId, so the request carries "userid" and no token. With no stored user
			// it carries neither.
			final JSONObject jo = buildUserId(mContext);
			// data
			JSONObject params = new JSONObject();
			if (content != null && !content.equals("")) {
				params.put("content", content);
			}
			jo.put("method", "addMessage");
			// params is never null here, so put and the putOpt used elsewhere give the same
			// result.
			jo.put("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 推荐医生
	 */
	public static String getPspeciality(Context mContext, String userid) {
		try {
			// Unlike most builders, it sends no "params" object. The optional "userid" sits at the
			// top level next to "token".
			final JSONObject jo = buildUserToken(mContext);
			if (userid != null && !userid.equals("")) {
				jo.put("userid", userid);
			}
			jo.put("method", "getPspeciality");

			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 医生信息
	 */
	public static String getPspecialityInfo(Context mContext, String pid) {
		try {
			// Sends "pid" in params only when it is non-empty.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (pid != null && !pid.equals("")) {
				params.put("pid", pid);
			}
			jo.put("method", "PspecialityInfo");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 保存调查问卷
	public static String saveQuestion(Context mContext, String fuserid,
			Map<String, Object> questions) {
		try {
			// new JSONObject(questions) turns the map's entries into a nested object under
			// "questions". An empty or null map leaves the key out.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			if (questions != null && questions.size() != 0) {
				params.put("questions", new JSONObject(questions));
			}
			jo.put("method", "saveQuestionLog");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 获取体验者试题
	public static String getQuestion(Context mContext, String htype,
			String userid) {
		try {
			// Both "fuserid" and "htype" are added to params only when they are non-empty.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (userid != null && !userid.equals("")) {
				params.put("fuserid", userid);
			}
			if (htype != null && !htype.equals("")) {
				params.put("htype", htype);
			}
			jo.put("method", "getQuestion");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 风险评估
	public static String getRiskAssessment(Context mContext, String fuserid) {
		try {
			// Sends "fuserid" in params only when it is non-empty, under the method
			// "RiskAssessment".
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			jo.put("method", "RiskAssessment");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 保存查看体检报告url
	public static String SaveHealthReport(Context mContext, String fuserid,
			JSONArray array) {
		try {
			// The user id goes at the top level as "userid", not inside params as "fuserid". The
			// array of report URLs goes in params under "url" whenever it is non-null, even if it
			// is empty.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (array != null) {
				params.put("url", array);
			}
			if (fuserid != null && !fuserid.equals("")) {
				jo.put("userid", fuserid);
			}
			jo.put("method", "saveHealthReport");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 获取体检报告url
	public static String getHealthReport(Context mContext, String fuserid) {
		try {
			// Sends no params. "userid" is added beside "token" only when it is non-empty.
			final JSONObject jo = buildUserToken(mContext);
			if (fuserid != null && !fuserid.equals("")) {
				jo.put("userid", fuserid);
			}
			jo.put("method", "getHealthReport");
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 删除体检报告
	public static String deleteHealthReport(Context mContext, String fuserid,
			String id) {
		try {
			// The report "id" goes in params, and the user id goes at the top level as "userid",
			// the same split as SaveHealthReport.
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (id != null && !id.equals("")) {
				params.put("id", id);
			}
			if (fuserid != null && !fuserid.equals("")) {
				jo.put("userid", fuserid);
			}
			jo.put("method", "deleteHealthReport");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String BandCode(Context mContext, String fuserid,
			String fqrcode) {
		try {
			// Sends "fuserid" and "fqrcode" in params only when they are non-empty, under the
			// method "saveCode".
			final JSONObject jo = buildUserToken(mContext);
			// data
			JSONObject params = new JSONObject();
			if (fuserid != null && !fuserid.equals("")) {
				params.put("fuserid", fuserid);
			}
			if (fqrcode != null && !fqrcode.equals("")) {
				params.put("fqrcode", fqrcode);
			}
			jo.put("method", "saveCode");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 保存体重信息
	public static String generateSaveWeight(Context mContext, int year,
			int month, String weight) {
		try {
			// Uses buildUserId, so no token is sent. "year" and "month" are always sent as
			// numbers, and "weight" only when non-null.
			final JSONObject jo = buildUserId(mContext);
			// data
			JSONObject params = new JSONObject();
			params.put("year", year);
			params.put("month", month);
			if (weight != null) {
				params.put("weight", weight);
			}
			jo.put("method", "saveWeight");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 根据年获取体重
	public static String generateGetWeightByYear(Context mContext, String year) {
		try {
			// Here the year arrives as a String and is sent as one, for example "2023", whereas
			// generateSaveWeight sends an int.
			final JSONObject jo = buildUserId(mContext);
			// data
			JSONObject params = new JSONObject();
			if (year != null) {
				params.put("year", year);
			}
			jo.put("method", "getWeightByYear");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 历史运动步数,热量数据上传
	public static String generateJawboneMove(Context mContext,
			ArrayList<SportEvent> sportList) {
		try {
			// Uses buildUserTokenAndId, so "userid" and "token" appear only when a user is stored.
			JSONObject jo = buildUserTokenAndId(mContext);

			JSONObject params = new JSONObject();
			JSONArray array = new JSONArray();
			// sportList must be non-null and each event must have details. Otherwise a
			// NullPointerException is caught and the method returns null. An empty list sends
			// "move":[].
			for (int i = 0; i < sportList.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("stepnumber", sportList.get(i).getDetails().getSteps());
				json.put("calorie",
						sportList.get(i).getDetails().getCalories());
				json.put("date", sportList.get(i).getDate());
				array.put(json);
			}
			params.put("move", array);
			jo.put("method", "getJawboneMove");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 历史心率数据上传
	public static String generateJawboneHeart(Context mContext,
			ArrayList<Float> heartRateList, ArrayList<String> heartRateTimeList) {
		try {
			JSONObject jo = buildUserTokenAndId(mContext);

			JSONObject params = new JSONObject();
			JSONArray array = new JSONArray();
			// Rates and times are paired by index, so heartRateTimeList must be at least as long
			// as heartRateList. For example, 3 rates with 2 times throws IndexOutOfBoundsException
			// on i = 2, which is caught, so the result is null. Extra times are ignored.
			for (int i = 0; i < heartRateList.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("rate", heartRateList.get(i));
				json.put("date", heartRateTimeList.get(i));
				array.put(json);
			}
			params.put("heartrate", array);
			jo.put("method", "getJawboneHeart");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 历史睡眠数据上传
	public static String generateJawboneSleep(Context mContext,
			ArrayList<SleepEvent> sleepList) {
		try {
			JSONObject jo = buildUserTokenAndId(mContext);

			JSONObject params = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 0; i < sleepList.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("totalsleep", sleepList.get(i).getDetails()
						.getDuration());
				// "deepsleep" is taken from getSound() and "shallowsleep" from getLight(), while
				// "totalsleep" comes from getDuration().
				json.put("deepsleep",
						sleepList.get(i).getDetails().getSound());
				json.put("shallowsleep",
						sleepList.get(i).getDetails().getLight());
				json.put("date", sleepList.get(i).getDate());
				array.put(json);
			}
			params.put("sleep", array);
			jo.put("method", "getJawboneSleep");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 根据字母获取全部药品列表
	public static String generateListByLetter(Context mContext) {
		try {
			// Only JSONException is caught here. Any other exception, for example from a null jo,
			// is thrown on to the caller instead of producing a null result.
			JSONObject jo = buildUserToken(mContext);

			jo.put("method", "listByLetter");
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 已服用药品列表
	public static String generateYetByLetter(Context mContext) {
		try {
			JSONObject jo = buildUserToken(mContext);

			JSONObject params = new JSONObject();

			// The user id is read from getUserInfo without a null check, so this builder requires
			// a stored user.
			params.put("fuserid", SettingsHelper.getUserInfo(mContext)
					.getFUserId() + "");
			jo.put("method", "getList");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 删除或服用药品
	public static String generateUpdateByLetter(Context mContext,
			String method, String dtid) {
		try {
			JSONObject jo = buildUserToken(mContext);

			JSONObject params = new JSONObject();

			// The server method name is passed in by the caller, so one builder serves several
			// actions on a drug entry. Under org.json, a null dtid leaves that key out.
			params.put("fuserid", SettingsHelper.getUserInfo(mContext)
					.getFUserId() + "");
			params.put("dtid", dtid);
			jo.put("method", method);
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 用药提醒 获取推送消息列表
	 */
	public static String generateGetLetterList(Context mContext,
			String current_page, String count_per_page) {
		try {
			JSONObject jo = buildUserToken(mContext);

			JSONObject params = new JSONObject();

			params.put("fuserid", SettingsHelper.getUserInfo(mContext)
					.getFUserId() + "");
			// The paging values are sent as strings, exactly as the caller passes them.
			params.put("current_page", current_page);
			params.put("count_per_page", count_per_page);
			jo.put("method", "getLetterList");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取我的高危疾病列表
	 */
	public static String generateGetMyHighRiskDisease(Context mContext) {
		try {
			// Sends no params. With no stored user, only "method" is present.
			JSONObject jo = buildUserTokenAndId(mContext);
			jo.put("method", "getMyHighRiskDisease");
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 体重记录：获取体重列表
	 */
	public static String generateGetWeight(Context mContext) {
		try {
			// Same shape as generateGetMyHighRiskDisease, but with the method "getWeight".
			JSONObject jo = buildUserTokenAndId(mContext);
			jo.put("method", "getWeight");
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * 保存健康分
	 */
	public static String generateSaveHealthScore(Context mContext, int score) {
		try {
			JSONObject jo = buildUserTokenAndId(mContext);
			
			JSONObject params = new JSONObject();
			
			// The date uses the device's local day, for example "2024-03-05" for any time on that
			// day, always in ASCII digits.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// The date is taken when this method runs, so the score is stamped with the day it is
			// saved, not the day it was measured.
			params.put("date", format.format(new Date()));
			// The score is sent as a JSON number.
			params.put("score", score);
			
			jo.put("method", "saveHealthScore");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 获取健康分历史记录
	 */
	public static String generateGetHealthScoreHistory(Context mContext) {
		try {
			// Sends no params. "userid" and "token" appear only when a user is stored.
			JSONObject jo = buildUserTokenAndId(mContext);
			jo.put("method", "getHealthScoreHistory");
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 保存体验者的调查问卷
	 */
	public static String generateSaveQuestionAnswer(Context mContext, JSONArray answers) {
		try {
			JSONObject jo = buildUserTokenAndId(mContext);
			
			JSONObject params = new JSONObject();
			// The caller's array is placed directly under "answers". Under org.json, a null array
			// leaves the key out.
			params.put("answers", answers);
			
			jo.put("method", "saveQuestionAnswer");
			jo.putOpt("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 获取后台数据库中的调查问卷列表
	 */
	public static String generateGetQuestions(Context mContext) {
		try {
			JSONObject jo = buildUserToken(mContext);
			
			JSONObject params = new JSONObject();

			// Like generateYetByLetter, this dereferences getUserInfo directly and so requires a
			// stored user.
			params.put("fuserid", SettingsHelper.getUserInfo(mContext)
					.getFUserId() + "");
			
			jo.put("method", "getQuestions");
			jo.put("params", params);
			// 传递数据
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
