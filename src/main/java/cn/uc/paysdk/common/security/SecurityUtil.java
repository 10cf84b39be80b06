/*
 * Static-only helper with a private constructor; its one method ignores its argument and reports
 * failure through a checked exception.
 */
package cn.uc.paysdk.common.security;

public class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * NativeApi.decode失败时解密配置的备用途径. 本项目不实现该解密: 总是抛出Base64DecoderException,
     * 由调用方按无法解码处理.
     */
    public static String decryptM9ByClientKey(byte[] data) throws Base64DecoderException {
        throw new Base64DecoderException("decryptM9ByClientKey is not available");
    }
}
