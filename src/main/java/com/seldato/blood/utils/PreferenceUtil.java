/*
 * Stores settings and the signed-in user in one private SharedPreferences file, through typed get
 * and set helpers that the user methods build on. Login state is inferred from a non-empty string
 * under USER_TOKEN. The user profile is kept as a JSON string under USER_INFO, converted with
 * GsonUtils. Writes use commit, which finishes writing before returning. clearUserInfo removes
 * both keys, after which isLogin is false and getUser returns null.
 */
package com.seldato.blood.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldato.blood.bean.UserBean;

public class PreferenceUtil {
    private static String PREFERENCENAME = "com.seldato.blood.sp.cache";
    private static int MODE = Context.MODE_PRIVATE;

    public static final String IS_FIRST = "key_if_first";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_INFO = "key_user_info";
    public static final String AGREE = "agree";

    public static boolean isLogin(Context context) {
        // A missing token reads back as the empty string from getStringValue, so an absent token
        // and an empty one both count as logged out.
        if (TextUtils.isEmpty(getStringValue(context, PreferenceUtil.USER_TOKEN))) {
            return false;
        } else {
            return true;
        }
    }

    public static String getPersonId(Context context) {
        // Reads the same USER_TOKEN value that isLogin checks, so the id and the login token are
        // one stored string; it is empty when none is saved.
        return getStringValue(context, PreferenceUtil.USER_TOKEN);
    }

    public static UserBean getUser(Context context) {
        String userJsonStr = getStringValue(context, PreferenceUtil.USER_INFO);
        UserBean user = null;
        // Returns null when nothing is stored; a stored string that is not valid JSON for UserBean
        // makes Gson throw JsonSyntaxException.
        if (!TextUtils.isEmpty(userJsonStr))
            user = GsonUtils.fromJson(userJsonStr, UserBean.class);
        return user;
    }

    public static void saveUser(Context context, UserBean user) {
        // Overwrites any earlier profile; isLogin looks only at the token, so saving a user alone
        // does not make isLogin true.
        String userJsonStr = GsonUtils.toJson(user);
        PreferenceUtil.setStringValue(context, PreferenceUtil.USER_INFO,  userJsonStr);
    }

    public static void clearUserInfo(Context context) {
        PreferenceUtil.removeValue(context, PreferenceUtil.USER_TOKEN);
        PreferenceUtil.removeValue(context, PreferenceUtil.USER_INFO);
    }

    /**
     * 获取SharedPreference
     *
     * @param context
     * @return
     */
    public static SharedPreferences getPreference(Context context) {
        // Uses the application context while the other helpers call the given context directly;
        // both open the same named file of this app.
        return context.getApplicationContext().getSharedPreferences(PREFERENCENAME, MODE);
    }

    /**
     * 获取string
     *
     * @param context
     * @param key
     * @return
     */
    public static String getStringValue(Context context, String key) {
        // A missing key yields the empty string, which is what isLogin and getUser test with
        // TextUtils.isEmpty.
        return context.getSharedPreferences(PREFERENCENAME, MODE).getString(key, "");
    }

    /**
     * 设置string
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCENAME, MODE).edit();
        editor.putString(key, value);
        // commit writes on the calling thread, and each setter opens its own editor, so two calls
        // are two separate writes.
        editor.commit();
    }


    /**
     * 获取int值
     *
     * @param context
     * @param key
     * @return
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        // The caller supplies the default; a key stored under another type makes the platform
        // throw ClassCastException.
        return context.getSharedPreferences(PREFERENCENAME, MODE).getInt(key, defaultValue);
    }

    /**
     * 设置int值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCENAME, MODE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取long值
     *
     * @param context
     * @param key
     * @return
     */
    public static long getLongValue(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFERENCENAME, MODE).getLong(key, defaultValue);
    }

    /**
     * 设置long值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCENAME, MODE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 获取boolean值
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCENAME, MODE).getBoolean(key, defaultValue);
    }

    /**
     * 设置boolean值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCENAME, MODE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 删除key
     *
     * @param context
     * @param key
     */
    public static void removeValue(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCENAME, MODE).edit();
        editor.remove(key);
        editor.commit();
    }

}
