/*
 * Loads the paysdk native library and reports the outcome as an int code instead of throwing.
 * NativeApi.decode depends on this load.
 */
package cn.uc.paysdk.util;

import android.content.Context;
import android.os.Bundle;

/**
 * 加载SDK的native库(libpaysdk.so)
 */
public class NativeLoader {

    private static final String TAG = "NativeLoader";

    /** 加载成功 */
    public static final int LOAD_OK = 0;

    /** 找不到或无法加载so */
    public static final int LOAD_FAILED = 1;

    private NativeLoader() {
    }

    /**
     * @return 0 已加载, 其他值为失败码
     */
    public static int load(Context context, Bundle extras) {
        try {
            System.loadLibrary("paysdk");
            return LOAD_OK;
        } catch (Throwable t) {
            SdkLog.error(TAG, 5001, "load libpaysdk failed: " + t.getMessage());
            return LOAD_FAILED;
        }
    }
}
