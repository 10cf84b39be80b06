/*
 * Stand-in for the outside game SDK (sign-in and billing): called members only. It signs
 * nobody in with a real account and takes no payment. Events go by reflection to the
 * registered receivers' @Subscribe(event = N) methods: initSdk 1 (2 without a game id),
 * login 4 with a new sid, logout 13 (14 when nobody is logged in), exit 15, pay 7 and 8
 * (the order is created, the user leaves unpaid).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialised = false;
    private String sid = null;
    private SDKParams roleData = null;
    private SDKParams lastPay = null;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo game = (ParamInfo) params.get("gameParams");
        if (game == null || game.getGameId() == 0) {
            fire(2, "gameId is not set");
            return;
        }
        initialised = true;
        fire(1);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        sid = UUID.randomUUID().toString();
        fire(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (sid == null) {
            fire(14);
        } else {
            sid = null;
            fire(13);
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        fire(15, "");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "callbackInfo", "amount", "notifyUrl", "cpOrderId", "accountId", "signType", "sign");
        lastPay = params;
        OrderInfo order = new OrderInfo((String) params.get("cpOrderId"), (String) params.get("amount"));
        fire(7, order);
        fire(8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        require(params, "roleId", "roleName", "zoneId", "zoneName");
        if (!(params.get("roleLevel") instanceof Long) || !(params.get("roleCTime") instanceof Long)) {
            throw new IllegalArgumentException("roleLevel and roleCTime must be Long");
        }
        roleData = new SDKParams();
        roleData.putAll(params);
    }

    /** The role that submitRoleData kept last. */
    public SDKParams getRoleData() {
        return roleData;
    }

    /** The order that pay accepted last. */
    public SDKParams getLastPay() {
        return lastPay;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || TextUtils.isEmpty(value.toString())) {
                throw new IllegalArgumentException(key + " is empty");
            }
        }
    }

    private void fire(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : args);
                } catch (Exception e) {
                    throw new IllegalStateException("event " + event + " failed", e);
                }
            }
        }
    }
}
