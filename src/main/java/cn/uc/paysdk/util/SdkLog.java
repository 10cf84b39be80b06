/*
 * Thin static wrappers over android.util.Log. Info, warn and error lines are always written. The
 * code variants prefix the message with the code in brackets, so error(tag, 5001, "x") logs
 * "[5001] x".
 */
package cn.uc.paysdk.util;

import android.util.Log;

import cn.uc.paysdk.common.CommonVars;

/**
 * SDK日志; debug日志只在debug模式(SDKCore.setDebugMode)下输出
 */
public class SdkLog {

    private SdkLog() {
    }

    public static void debug(String tag, String msg) {
        // debugMode is read on every call, so switching it takes effect at once, as the debug-mode
        // test checks.
        if (CommonVars.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, int code, String msg) {
        Log.w(tag, "[" + code + "] " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, int code, String msg) {
        Log.e(tag, "[" + code + "] " + msg);
    }
}
