/*
 * Keeps two path strings in statics, both empty until set. UpgradeController sets the released
 * path to its jars directory after it moves an upgrade there.
 */
package cn.uc.paysdk.resource;

/**
 * 模块资源路径: 已释放(或升级)的模块目录, 以及当前加载模块的apk路径
 */
public class ResourceHelper {

    private static String sReleasedPath = "";
    private static String sApkPath = "";

    private ResourceHelper() {
    }

    public static String getReleasedPath() {
        return sReleasedPath;
    }

    public static void setReleasedPath(String path) {
        sReleasedPath = path;
    }

    public static void setApkPath(String path) {
        sApkPath = path;
    }
}
