/* Stand-in for the host framework that loads the platform adapter: called members only. */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {
    public String uid;
    public String price;
    public String serverId;
    public String roleId;
    public String roleName;
    public String level;
    public String callbackInfo;
}
