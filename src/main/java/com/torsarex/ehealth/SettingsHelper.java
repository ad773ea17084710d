/*
 * Persists app state in one private SharedPreferences file: a first-launch flag, a
 * questionnaire-complete flag, an alias, arbitrary boolean values, and the user record stored as
 * Gson JSON. The download flag uses the saved user's phone number as its key, so it needs
 * setUserInfo to have run first. Without a saved user, getUserInfo returns null and the download
 * methods throw a NullPointerException. All writers use commit, which writes synchronously, and
 * ignore its boolean result. removeUserInfo also clears the app's default preferences file, which
 * is separate from the one used here.
 */
package com.torsarex.ehealth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.torsarex.ehealth.bean.UserInfo;

public final class SettingsHelper {

    /**
     * Every method except removeUserInfo's final step reads and writes only this file name.
     */
    private static final String MYLAUNCHER_PREFERENCES = "preferences";


    /**
     * 是否第一次打开
     */
    public static boolean getIsFirst(Context context) {
        SharedPreferences settings = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // The default of true means a fresh install reports a first launch until setIsFirst stores
        // false.
        return settings.getBoolean("first_open", true);
    }

    public static void setIsFirst(Context context, boolean isfirst) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_open", isfirst);
        editor.commit();
    }

    /**
     * 获取当前用户是否已下载（以用户手机号为键）
     */
    public static Boolean getDownloadInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // Each phone number is its own key, so flags for different users can exist at once. A
        // stored non-boolean value under the same key would make getBoolean throw a
        // ClassCastException.
        return sp.getBoolean(
                getUserInfo(context).getFPhoneNo(), false);
    }

    public static void setDownloadInfo(Context context, boolean iscomplete) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(getUserInfo(context).getFPhoneNo(), iscomplete);
        editor.commit();

    }

    /**
     * 删除下载信息
     */
    public static void removeDownloadInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the current user's key is removed. Flags stored under other phone numbers remain.
        editor.remove(getUserInfo(context).getFPhoneNo());
        editor.commit();

    }

    /**
     * 获取用户信息，未保存时返回null
     */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // The null default is what lets the method return null when no user has been saved.
        // Malformed JSON would make Gson throw instead.
        String userinfo = settings.getString("user_info", null);

        if (userinfo != null) {
            return new Gson().fromJson(userinfo, UserInfo.class);
        }
        return null;
    }


    public static void setUserInfo(Context context, UserInfo user) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The whole object is replaced each time, so a partial update must start from the record
        // returned by getUserInfo.
        editor.putString("user_info", new Gson().toJson(user));
        editor.commit();

    }

    /**
     * 设置是否录入完成
     */
    public static void setQIsComplete(Context context, boolean iscomplete) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("QIsComplete", iscomplete);
        editor.commit();

    }

    public static boolean getQIsComplete(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getBoolean("QIsComplete", false);
    }

    /**
     * 删除用户信息，并清空默认配置
     */
    public static void removeUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("user_info");
        // The stored download flag for this user is not removed here. Call removeDownloadInfo
        // before this method, because afterwards the phone number can no longer be looked up.
        editor.remove("jawbone_code");
        editor.commit();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This wipes every key in the default preferences file, not only user-related ones.
        preferences.edit().clear().commit();
    }

    /**
     * 存储为布尔类型
     *
     * @param name     属性的名称
     * @param isOrNot  属性的值
     */
    public static void setValue(Context context, String name, boolean isOrNot) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        // Names share the same file as the fixed keys and the phone-number keys. For example,
        // setValue with "first_open" overwrites the first-launch flag.
        editor.putBoolean(name, isOrNot);
        editor.commit();
    }

    /**
     * 获取布尔类型的键值
     *
     * @param name     属性的名称(如果传入的name参数与存储属性的名称相同，则返回属性的值，否则，返回默认值DefaultValue)
     * @param DefaultValue 没有找到相应属性后的默认值
     */
    public static boolean getValue(Context context, String name,
                                   boolean DefaultValue) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getBoolean(name, DefaultValue);
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 获取别名，未保存时返回空字符串
     */
    public static String getAlias(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);

        return sp.getString("alias", "");
    }


    /**
     * 保存别名
     *
     * @param alias    别名
     */
    public static void setAlias(Context context, String alias) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putString("alias", alias).commit();
    }
}
