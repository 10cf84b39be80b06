/*
 * Writes one logcat line per stage of initialization under the tag InitLog. Start and success are
 * logged at info level, and failure at warn level with the numeric code and the error text. The
 * private constructor leaves only the static methods.
 */
package cn.uc.paysdk;

import android.util.Log;

/**
 * 初始化过程日志: 开始、成功、失败各一行
 */
public class InitLog {
    private static final String TAG = "InitLog";

    private InitLog() {
    }

    public static void start(String sdkVersion) {
        Log.i(TAG, "init start, sdk_ver=" + sdkVersion);
    }

    public static void suc(String sdkVersion) {
        Log.i(TAG, "init success, sdk_ver=" + sdkVersion);
    }

    public static void fail(String sdkVersion, int code, String error) {
        Log.w(TAG, "init fail, sdk_ver=" + sdkVersion + " code=" + code + " error=" + error);
    }
}
