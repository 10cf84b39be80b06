/*
 * Detects changes to a module's odex file by comparing its MD5 with a hash stored in the SDK
 * preferences under odex_md5_ followed by the module name. The first check, or one with revalidate
 * set, stores the current hash and passes. Later checks pass only on an exact match. Preferences
 * are reached through CommonVars.context; with a null context the save throws, so every check
 * returns false.
 */
package cn.uc.paysdk.util;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.common.security.StreamUtil;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 校验模块生成的odex是否被修改: 每个模块保存一次odex的MD5, 之后只有MD5不变才通过
 */
public class OdexValidator {

    private static final String TAG = "OdexValidator";
    private static final String KEY_PREFIX = "odex_md5_";

    private OdexValidator() {
    }

    /**
     * @param revalidate 模块重新释放过, 以当前odex为准重新保存MD5
     */
    public static boolean validate(String odexPath, String coreName, boolean revalidate) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    StreamUtil.toByteArray(new FileInputStream(odexPath)));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with zeros to
            // 32 hex digits. A hash with leading zero bytes therefore keeps the same text as its
            // stored form.
            String md5 = String.format("%032x", new BigInteger(1, digest));
            String saved = SharePreferenceCustom.getUserdata(CommonVars.context, KEY_PREFIX + coreName);
            if (revalidate || saved.length() == 0) {
                SharePreferenceCustom.saveUserdata(CommonVars.context, KEY_PREFIX + coreName, md5);
                return true;
            }
            return saved.equals(md5);
        } catch (Exception e) {
            SdkLog.error(TAG, "validate " + coreName + " failed: " + e.getMessage());
            return false;
        }
    }
}
