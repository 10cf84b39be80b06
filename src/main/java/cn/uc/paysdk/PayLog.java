/*
 * Writes one logcat line per step of a payment under the tag PayLog. Opening and result steps log
 * at info level, and failures log at warn level. Response is printed through its toString, which
 * is its message.
 */
package cn.uc.paysdk;

import android.util.Log;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * 支付过程日志: 每个环节一行
 */
public class PayLog {
    private static final String TAG = "PayLog";

    private PayLog() {
    }

    public static void start() {
        Log.i(TAG, "pay start");
    }

    public static void openSuc() {
        Log.i(TAG, "pay page opened");
    }

    public static void openFail(int code, String error) {
        Log.w(TAG, "pay open fail, code=" + code + " error=" + error);
    }

    public static void paySuc(Response response) {
        Log.i(TAG, "pay result: " + response);
    }

    public static void payFail(SDKError error) {
        // A null error is logged as the text null instead of calling getCode on it, so callers may
        // pass null.
        Log.w(TAG, "pay fail: " + (error == null ? null : error.getCode() + " " + error.getMessage()));
    }
}
