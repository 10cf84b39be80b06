/*
 * Submits role information to the platform server on a new thread by posting uid, serverId,
 * serverName and roleId to /uc/role/submit through UCSDK.post. The method returns at once. The
 * outcome is only logged and written to the record file and is never reported to the caller.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import com.lanvelor.fnsdk.core.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器模式(FNConfigUC.isSubmitRoleInfoByServer)下, 角色信息提交给平台服务器, 结果写入记录文件
 */
public class RoleHelper2 {

    private RoleHelper2() {
    }

    public static void sendRoleInfo(Activity activity, String uid, String serverId, String serverName, String roleId) {
        // LinkedHashMap keeps insertion order, so the form fields are sent and recorded in this
        // order.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    UCSDK.post("/uc/role/submit", params);
                    // result becomes true only when post returns, which means an HTTP 200 answer
                    // whose body is a JSON object; the body itself is discarded.
                    result = true;
                } catch (Exception e) {
                    LogUtil.e("send role info failed: " + e.getMessage());
                } finally {
                    // The finally block writes one record per attempt, whether post returned or
                    // threw.
                    Logger.record("send role info to server, result is " + result + ", data: " + params);
                }
            }
        }).start();
    }
}
