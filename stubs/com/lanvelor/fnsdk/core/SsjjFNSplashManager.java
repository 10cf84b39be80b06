/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core;

import android.app.Activity;

public class SsjjFNSplashManager {
    /** The host's splash screen: this stand-in has none to show. */
    public static void showSplash(Activity activity) {
        LogUtil.i("showSplash");
    }
}
