/*
 * Applies a waiting module upgrade. prepare parses upgrade/entry.xml with JarConfigParser, moves
 * each listed jar into jars, and then moves the xml itself. After that it records the jars
 * directory in ResourceHelper and the new version in the SDK preferences under
 * CommonVars.SDK_VERSION. Any exception is caught and logged with code 5030, and files that were
 * already moved stay in jars.
 */
package cn.uc.paysdk.upgrade;

import android.app.Activity;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.dexloader.JarConfigParser;
import cn.uc.paysdk.resource.ResourceHelper;
import cn.uc.paysdk.util.SdkLog;

import java.io.File;

/**
 * 应用已下载的升级模块: files/UCPaySDK/upgrade 中等待的 entry.xml 及其jar包
 * 移动到 files/UCPaySDK/jars, 供DexLoader加载
 */
public class UpgradeController {

    private static final String TAG = "UpgradeController";

    private final Activity activity;

    public UpgradeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 没有等待中的升级模块时不做任何处理
     */
    public void prepare() {
        File sdkDir = new File(activity.getFilesDir(), "UCPaySDK");
        File upgradeDir = new File(sdkDir, "upgrade");
        File upgradeXml = new File(upgradeDir, "entry.xml");
        // The presence of upgrade/entry.xml is the only trigger; jars in the upgrade folder
        // without it are left alone.
        if (!upgradeXml.isFile()) {
            return;
        }
        try {
            JarConfigParser parser = new JarConfigParser();
            parser.parse(upgradeXml.getAbsolutePath());
            File jarsDir = new File(sdkDir, "jars");
            // The return value of mkdirs is ignored; if the directory cannot be created, the
            // renames below fail and end in the catch.
            jarsDir.mkdirs();
            // 先移动jar包, 最后移动entry.xml, 中途失败时旧的配置仍然有效
            for (JarConfigParser.JarEntry entry : parser.getEntries().values()) {
                File jar = new File(upgradeDir, entry.entryJar);
                // A listed jar that is absent from the upgrade folder is skipped, not treated as
                // an error. A failed rename aborts before entry.xml moves.
                if (jar.isFile() && !jar.renameTo(new File(jarsDir, entry.entryJar))) {
                    throw new IllegalStateException("move " + entry.entryJar + " failed");
                }
            }
            if (!upgradeXml.renameTo(new File(jarsDir, "entry.xml"))) {
                throw new IllegalStateException("move entry.xml failed");
            }
            // The path and version are recorded only after entry.xml has moved, so any earlier
            // failure keeps both at their old values.
            ResourceHelper.setReleasedPath(jarsDir.getAbsolutePath());
            SharePreferenceCustom.saveUserdata(activity, CommonVars.SDK_VERSION, parser.getVersion());
            SdkLog.info(TAG, "upgrade applied, version " + parser.getVersion());
        } catch (Exception e) {
            SdkLog.error(TAG, 5030, "apply upgrade failed: " + e.getMessage());
        }
    }
}
