/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
    void onCallback(int code, String info, SsjjFNParams params);
}
