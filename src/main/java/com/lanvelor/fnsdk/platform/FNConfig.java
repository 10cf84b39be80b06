/*
 * Mutable static identifiers shared across the framework, all empty until an adapter assigns them.
 */
package com.lanvelor.fnsdk.platform;

/**
 * 框架共用的配置, 由平台适配器在创建时填写
 */
public class FNConfig {
    public static String fn_gameId = "";
    public static String fn_platformId = "";
    public static String fn_platformTag = "";
}
