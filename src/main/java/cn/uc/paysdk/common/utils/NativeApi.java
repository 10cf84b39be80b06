/*
 * Static JNI binding; decode can be called only after NativeLoader has loaded the library.
 */
package cn.uc.paysdk.common.utils;

/**
 * SDK native库(由NativeLoader加载)的接口
 */
public class NativeApi {

    private NativeApi() {
    }

    /**
     * 解码模块配置内容
     */
    public static native byte[] decode(byte[] data);
}
