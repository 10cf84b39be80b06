/*
 * Writes event-tracking lines to logcat under a tag that is shell_logs until init replaces it.
 * Success logs at info level, failure at warn level and error at error level. Each line ends with
 * the game id passed in.
 */
package cn.uc.paysdk.log;

import android.util.Log;

/**
 * 埋点日志: 每个事件一行
 */
public class Logger {

    private static String sName = "shell_logs";

    private Logger() {
    }

    public static void init(String name) {
        sName = name;
    }

    public static void markSuccess(String event, String gameId) {
        Log.i(sName, event + " success, game_id=" + gameId);
    }

    public static void markFail(String event, String reason, String gameId) {
        Log.w(sName, event + " fail: " + reason + ", game_id=" + gameId);
    }

    public static void markError(String event, String reason, String gameId) {
        Log.e(sName, event + " error: " + reason + ", game_id=" + gameId);
    }
}
