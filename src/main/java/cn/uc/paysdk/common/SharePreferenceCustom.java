/*
 * Reads and writes strings in the private preferences file ucpaysdk_userdata. getUserdata turns a
 * null context or a missing key into an empty string. saveUserdata needs a non-null context.
 */
package cn.uc.paysdk.common;

import android.content.Context;

/**
 * SDK自己的SharedPreferences读写
 */
public class SharePreferenceCustom {

    private static final String PREF_NAME = "ucpaysdk_userdata";

    private SharePreferenceCustom() {
    }

    /**
     * context为空或未保存时返回""
     */
    public static String getUserdata(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveUserdata(Context context, String key, String value) {
        // commit writes synchronously before returning, so a getUserdata right after this call
        // sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
