/*
 * Service that returns null from onBind, so clients cannot bind to it and it can only be started
 * and stopped.
 */
package cn.uc.paysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 初始化成功后启动, exitSDK时停止: SDK运行期间常驻的服务
 */
public class SDKService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
