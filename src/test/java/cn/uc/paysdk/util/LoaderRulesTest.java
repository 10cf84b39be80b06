/*
 * Checks two loader rules on their own. The first is that VersionUtil.versionCompare orders dotted
 * versions part by part as numbers. The second is that OdexValidator.validate accepts a file only
 * while its md5 matches the one stored under its module name.
 */
package cn.uc.paysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {

    @Test
    public void versionsCompareByNumberAndAMissingOneIsOlder() {
        assertTrue(VersionUtil.versionCompare("7.0.1.3", "7.0.1.4") < 0);
        assertTrue(VersionUtil.versionCompare("7.0.1.10", "7.0.1.9") > 0);
        // The second part decides it (1 > 0), whatever parts follow.
        assertTrue(VersionUtil.versionCompare("7.1", "7.0.1.4") > 0);
        assertEquals(0, VersionUtil.versionCompare("7.0.1", "7.0.1.0"));
        // Both null and "" rank below any real version.
        assertTrue(VersionUtil.versionCompare(null, "7.0.1.4") < 0);
        assertTrue(VersionUtil.versionCompare("7.0.1.4", "") > 0);
    }

    @Test
    public void odexPassesOnlyWhileItsMd5IsUnchanged() throws IOException {
        CommonVars.context = RuntimeEnvironment.getApplication();
        File odex = new File(CommonVars.context.getFilesDir(), "pay.dex");
        write(odex, "first build");

        // The module "pay" has no stored md5 yet, so this call stores the current one and passes.
        assertTrue("first time stores the md5", OdexValidator.validate(odex.getPath(), "pay", false));
        assertTrue(OdexValidator.validate(odex.getPath(), "pay", false));

        write(odex, "modified");
        // The content changed, so the md5 no longer matches the stored one.
        assertFalse(OdexValidator.validate(odex.getPath(), "pay", false));
        assertTrue("a released module is validated anew", OdexValidator.validate(odex.getPath(), "pay", true));
        assertTrue(OdexValidator.validate(odex.getPath(), "pay", false));
        // The md5 is stored per module name, not per path, so "login" takes the first-time path
        // even though the file is the same.
        assertTrue("each module keeps its own md5", OdexValidator.validate(odex.getPath(), "login", false));
    }

    private static void write(File file, String content) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
    }
}
