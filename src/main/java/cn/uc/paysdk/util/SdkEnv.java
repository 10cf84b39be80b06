/*
 * Static helpers for the SDK's runtime. They store the application context in CommonVars, copy pay
 * parameters given as a JSON object into an Intent, and check free storage under the app's files
 * directory.
 */
package cn.uc.paysdk.util;

import android.content.Context;
import android.content.Intent;

import cn.uc.paysdk.common.CommonVars;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * SDK运行环境
 */
public class SdkEnv {

    private static final String TAG = "SdkEnv";

    private SdkEnv() {
    }

    /**
     * 保存Application context; context为空时不做处理
     */
    public static void init(Context context) {
        if (context != null) {
            CommonVars.context = context.getApplicationContext();
        }
    }

    /**
     * JSON对象形式的支付参数逐项以字符串放入intent; 其他内容忽略
     */
    public static void applyPayInfo(String payInfo, Intent intent) {
        try {
            JSONObject json = new JSONObject(payInfo);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into text, so {"amount":12} puts the extra
                // amount as "12". A key that is already in the intent is overwritten.
                intent.putExtra(key, json.getString(key));
            }
        } catch (JSONException e) {
            SdkLog.warn(TAG, "payInfo is not a json object");
        }
    }

    /**
     * 应用files目录所在存储是否有足够的可用空间
     */
    public static boolean hasFreeSpace(Context context, int requiredMb) {
        // Multiplying by 1024L makes the arithmetic long, so 4096 MB becomes 4294967296 bytes
        // without int overflow.
        return context.getFilesDir().getUsableSpace() >= requiredMb * 1024L * 1024L;
    }
}
