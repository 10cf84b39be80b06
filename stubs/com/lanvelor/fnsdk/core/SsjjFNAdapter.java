/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/** The base of a platform adapter, which the host creates and calls. */
public abstract class SsjjFNAdapter {

    protected static boolean isIn(String func, String... funcs) {
        for (String f : funcs) {
            if (f.equals(func)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean isSurportFunc(String func);

    public abstract void init(Activity activity, SsjjFNInitListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void setUserListener(SsjjFNUserListener listener);

    public abstract void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener);

    public abstract void exit(SsjjFNExitListener listener);

    public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

    public abstract void showUserCenter(Activity activity);

    public abstract void logLoginFinish(String uid);

    public abstract void logSelectServer(String serverId, String serverName, String otherInfo);

    public abstract void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName);

    public abstract void logCreateRole(String roleId, String roleName, String serverId, String serverName);

    public abstract void logRoleLevel(String roleLevel, String serverId);

    /** The host's own version check: this stand-in knows no newer version. */
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        if (listener != null) {
            listener.onNotNewVersion();
        }
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
