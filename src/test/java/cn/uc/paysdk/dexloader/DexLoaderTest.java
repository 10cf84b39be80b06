/*
 * Tests the loader that copies the bundled jars and their entry.xml into UCPaySDK/jars under the
 * app's files dir, then maps each Commands value to a dispatcher. Each test starts from a released
 * loader with CommonVars.context set, so its first getInstance().createDispatchers() does a full
 * load. Several tests then change entry.xml on disk and call release() before the next load, so
 * that load has to choose between the copy on disk and the bundled assets.
 */
package cn.uc.paysdk.dexloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.util.NativeLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {

    private File jarsDir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Setup requires load to return 0 for the application with a null second argument, so any
        // other value fails every test before it runs.
        assertEquals(0, NativeLoader.load(app, null));
        CommonVars.context = app;
        // Releasing here and again in tearDown drops any loader left over from an earlier test,
        // because the loader is a shared singleton.
        DexLoader.release();
        // This only names the directory; no load has run yet, so parserSkipsUnknownCommands has to
        // create it itself.
        jarsDir = new File(app.getFilesDir(), "UCPaySDK/jars");
    }

    @After
    public void tearDown() {
        DexLoader.release();
        CommonVars.context = null;
    }

    @Test
    public void releasesAssetsAndMapsEveryCommand() {
        Map<Commands, IDispatcher> dispatchers = DexLoader.getInstance().createDispatchers();

        assertNotNull(dispatchers);
        // The map size must equal the number of Commands constants, so every constant must be
        // mapped.
        assertEquals(Commands.values().length, dispatchers.size());
        for (Commands command : Commands.values()) {
            assertNotNull(command.name(), DexLoader.getInstance().getDispatcher(command));
        }
        // The string overload looks a dispatcher up by entry name; "core" is the entry name that
        // entry.xml uses.
        assertNotNull(DexLoader.getInstance().getDispatcher("core"));
        // A non-empty file shows the asset content was copied, not just an empty file created.
        assertTrue(new File(jarsDir, "entry.xml").length() > 0);
        assertTrue(new File(jarsDir, "core.jar").length() > 0);
    }

    @Test
    public void reusesReleasedFilesAndReleasesAnOlderXmlAgain() throws IOException {
        DexLoader.getInstance().createDispatchers();
        File xml = new File(jarsDir, "entry.xml");
        assertTrue(xml.setLastModified(1000L));

        DexLoader.release();
        assertNotNull(DexLoader.getInstance().createDispatchers());
        assertEquals(1000L, xml.lastModified());

        writeXml(read(xml).replace("ve=\"7.0.1.4\"", "ve=\"7.0.1.3\""));
        DexLoader.release();
        assertNotNull(DexLoader.getInstance().createDispatchers());
        assertTrue(read(xml).contains("ve=\"7.0.1.4\""));
    }

    @Test
    public void retriesOnceFromTheAssetsWhenTheReleasedSetFailsToLoad() throws IOException {
        DexLoader.getInstance().createDispatchers();
        File xml = new File(jarsDir, "entry.xml");
        writeXml(read(xml).replace("ve=\"7.0.1.4\"", "ve=\"7.0.1.5\"")
                .replace("cn.uc.paysdk.core.CoreModule", "cn.uc.paysdk.core.Missing"));

        DexLoader.release();
        Map<Commands, IDispatcher> dispatchers = DexLoader.getInstance().createDispatchers();

        assertNotNull(dispatchers);
        assertEquals(Commands.values().length, dispatchers.size());
        assertTrue(read(xml).contains("cn.uc.paysdk.core.CoreModule"));
    }

    @Test
    public void parserSkipsUnknownCommands() throws Exception {
        jarsDir.mkdirs();
        writeXml("<project ve=\"7.0.1.5\"><jarApi name=\"Pay\" entry=\"core\"/>"
                + "<jarApi name=\"Refund\" entry=\"core\"/>"
                + "<entry name=\"core\" entryclass=\"a.B\" entryjar=\"core.jar\"/></project>");
        JarConfigParser parser = new JarConfigParser();
        parser.parse(new File(jarsDir, "entry.xml").getAbsolutePath());

        assertEquals("7.0.1.5", parser.getVersion());
        assertEquals(1, parser.getCommandNames().size());
        assertEquals("core", parser.getCommandNames().get(Commands.Pay));
        assertFalse(parser.getEntries().isEmpty());
    }

    private void writeXml(String content) throws IOException {
        FileWriter writer = new FileWriter(new File(jarsDir, "entry.xml"));
        writer.write(content);
        writer.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
