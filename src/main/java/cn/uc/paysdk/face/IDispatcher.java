package cn.uc.paysdk.face;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.Map;

/**
 * 核心模块的入口, 由DexLoader通过入口类的静态getInstance()取得
 */
public interface IDispatcher {

    /**
     * 执行命令, 结果通过listener返回
     */
    void invoke(Commands command, Bundle bundle, Context context, SDKCallbackListener listener);

    /**
     * 所有模块加载完成后调用: 壳的版本、壳的回调以及命令字与模块的映射
     */
    void register(Context context, String version, CallbackListener<Bundle, Bundle> listener,
                  Map<Commands, IDispatcher> dispatchers);
}
