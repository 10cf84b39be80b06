/*
 * Talks to the platform server named by FNConfigUC.serverUrl. getPaySign and getRoleInfo copy
 * their arguments into an ordered parameter map and start a new thread that calls post. The
 * outcome goes back to the listener through activity.runOnUiThread. post form-encodes the map,
 * sends it as a POST with 10-second timeouts, and parses the answer as a JSON object.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与平台服务器(FNConfigUC.serverUrl)的交互: 支付签名与角色信息.
 * 请求在后台线程执行, 结果回到UI线程.
 */
public class UCSDK {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static UCSDK instance;

    /**
     * Answers of getRoleInfo, always delivered on the UI thread: the whole JSON answer on success,
     * or a message that starts with get role info fail: on failure.
     */
    public interface RoleInfoListener {
        void onSucceed(JSONObject object);

        void onFailed(String error);
    }

    public static synchronized UCSDK getInstance() {
        if (instance == null) {
            instance = new UCSDK();
        }
        return instance;
    }

    private UCSDK() {
    }

    /**
     * 由平台服务器对支付时提交给UC SDK的同一组字段签名(MD5).
     * 成功时code为0, info为签名; 失败时code为1, info为错误描述.
     */
    public void getPaySign(final Activity activity, String roleId, String roleName, String grade, String amount,
                           String serverId, String orderId, String accountId, String callbackInfo,
                           final SsjjFNListener listener) {
        // These field names and their order form the body sent to /uc/pay/sign. notifyUrl is read
        // from FNConfigUC at call time and is not a parameter. Null arguments are sent as empty
        // values by post.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("callbackInfo", callbackInfo);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("grade", grade);
        params.put("notifyUrl", FNConfigUC.notifyUrl);
        params.put("amount", amount);
        params.put("cpOrderId", orderId);
        params.put("accountId", accountId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code stays 0 only when post succeeds and the answer has a sign entry. A missing
                // sign key throws JSONException, which gives code 1 and an info that starts with
                // get sign fail.
                int code = 0;
                String info;
                try {
                    info = post("/uc/pay/sign", params).getString("sign");
                } catch (Exception e) {
                    code = 1;
                    info = "get sign fail: " + e.getMessage();
                    LogUtil.e(info);
                }
                // The results are copied into finals because the anonymous Runnable can capture
                // only final locals. info is assigned in both branches.
                final int resultCode = code;
                final String resultInfo = info;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives the code, the sign or error text, and null as its
                        // third argument on both outcomes.
                        listener.onCallback(resultCode, resultInfo, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 从平台服务器获取角色信息(含creation_time, 毫秒)
     */
    public void getRoleInfo(final Activity activity, String uid, String serverId, String roleId,
                            final RoleInfoListener listener) {
        // Only these three fields identify the role; post sends them in this order.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // post returns the whole answer object, which reaches onSucceed unchanged; no
                    // field of it is read here.
                    final JSONObject role = post("/uc/role/info", params);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed(role);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception reaches onFailed with its message appended, including a
                    // non-200 status, a timeout or a body that is not a JSON object.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed("get role info fail: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 以表单POST到平台服务器, 返回应答的JSON对象; 非200应答抛出IOException
     */
    static JSONObject post(String path, Map<String, String> params) throws IOException, JSONException {
        // Joins URL-encoded key=value pairs with &. Null values become empty and spaces become +,
        // so uid=7, serverName=S 1, roleId=null gives uid=7&serverName=S+1&roleId=.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(FNConfigUC.serverUrl + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput must come before getOutputStream so the POST carries the form body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 throws IOException, including other 2xx codes, and callers
            // treat it as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // The body is read in 1024-byte chunks until read returns 0 or -1, then decoded as
            // UTF-8.
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body must be a JSON object; an array or plain text throws JSONException.
            // disconnect in the finally block runs on both success and failure.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
