/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;

import java.util.concurrent.atomic.AtomicLong;

/** The host's event log and order service: events are logged, order ids are made here. */
public class SsjjFNLogManager {
    private static final SsjjFNLogManager INSTANCE = new SsjjFNLogManager();
    private final AtomicLong lastOrderId = new AtomicLong(System.currentTimeMillis() * 1000);

    public static SsjjFNLogManager getInstance() {
        return INSTANCE;
    }

    public void logAppOpen(Activity activity) {
        LogUtil.i("log appOpen");
    }

    public void logBeforeLogin() {
        LogUtil.i("log beforeLogin");
    }

    public void logLoginFinish(String uid) {
        LogUtil.i("log loginFinish uid=" + uid);
    }

    public void logSelectServer(String serverId, String uid, String serverName, String otherInfo) {
        LogUtil.i("log selectServer " + serverId + " " + serverName + " uid=" + uid);
    }

    public void logCreateRole(String roleName, String uid, String serverId) {
        LogUtil.i("log createRole " + roleName + " uid=" + uid + " server=" + serverId);
    }

    public void logRoleLevel(String level, String uid, String serverId) {
        LogUtil.i("log roleLevel " + level + " uid=" + uid + " server=" + serverId);
    }

    /**
     * Answers onCompleted with a new, unique numeric order id under "orderId", or onException
     * when the product has no price.
     */
    public void getOrderId(SsjjFNProduct product, String ext, SsjjFNOrderListener listener) {
        if (TextUtils.isEmpty(product.price)) {
            listener.onException(new SsjjFNException("price is empty"));
            return;
        }
        Bundle resp = new Bundle();
        resp.putString("orderId", String.valueOf(lastOrderId.incrementAndGet()));
        listener.onCompleted(resp);
    }
}
