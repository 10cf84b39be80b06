/*
 * Compares dotted numeric version strings one segment at a time and stops at the first segment
 * that differs.
 */
package cn.uc.paysdk.common.utils;

import android.text.TextUtils;

public class VersionUtil {

    private VersionUtil() {
    }

    /**
     * 比较以点分隔的数字版本号, 如 7.0.1.4; 缺少的版本号视为更旧, 缺少的段按0计
     *
     * @return 负数: v1较旧, 0: 相同, 正数: v1较新
     */
    public static int versionCompare(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            // Empty or null versions rank below any set version. With v1 empty and v2 set, the
            // result is 0 - 1 = -1, and with both empty it is 0.
            return (TextUtils.isEmpty(v1) ? 0 : 1) - (TextUtils.isEmpty(v2) ? 0 : 1);
        }
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int n1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int n2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }
}
