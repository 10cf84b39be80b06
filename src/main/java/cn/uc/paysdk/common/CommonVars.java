/*
 * Holds SDK-wide static state: the application context, the last Activity handed in, the game id
 * and the debug flag. Other classes read these fields directly. For example, OdexValidator reads
 * context, which stays null until initVars or SdkEnv.init sets it.
 */
package cn.uc.paysdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * SDK全局变量
 */
public class CommonVars {

    /** 游戏id */
    public static String GAME_ID = "";

    /** 升级后的模块版本在SharedPreferences中的key */
    public static final String SDK_VERSION = "sdk_version";

    /** 是否输出debug日志 */
    public static boolean debugMode = false;

    /** Application context */
    public static Context context = null;

    /** 最近一次调用SDK的Activity */
    public static Activity activity = null;

    private CommonVars() {
    }

    /**
     * 根据调用方传入的参数初始化全局变量
     */
    public static void initVars(Context ctx, Bundle extras) {
        // ctx must not be null, because getApplicationContext is called on it before any check.
        context = ctx.getApplicationContext();
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        // GAME_ID keeps its earlier value when extras or its game_id entry is missing, so a later
        // call without it does not clear it.
        if (extras != null && extras.getString("game_id") != null) {
            GAME_ID = extras.getString("game_id");
        }
    }
}
