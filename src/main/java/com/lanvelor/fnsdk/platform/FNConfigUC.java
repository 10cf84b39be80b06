/*
 * Mutable static settings for the UC platform. UCSDK uses serverUrl as the prefix of every request
 * path and sends notifyUrl with each pay-sign request. The remaining fields default to 0, empty
 * strings, landscape, debug off and role submission to the client SDK.
 */
package com.lanvelor.fnsdk.platform;

/**
 * UC平台的配置, 须在创建FNAdapterUC之前设置
 */
public class FNConfigUC {
    public static String fn_gameId = "";
    public static String fn_platformId = "";
    public static String fn_platformTag = "";

    /** UC分配的cpId与gameId */
    public static int cpId = 0;
    public static int gameId = 0;
    public static int serverId = 0;

    /** 支付结果通知地址, 不是https时由适配器改为https */
    public static String notifyUrl = "";

    /** 平台服务器地址(签名、角色信息), 如 http://host:port */
    public static String serverUrl = "";

    public static boolean SUPPORT_CHARGE_HISTORY = true;
    public static boolean SHOW_CHANGE_ACCOUNT = true;

    /** 1: 横屏, 其他: 竖屏 */
    public static int SCREEN_ORIENTATION = 1;

    public static boolean DEBUG_MODE = false;

    /** 角色信息由平台服务器提交(RoleHelper2), 而不是提交给UC SDK */
    public static boolean isSubmitRoleInfoByServer = false;
}
