/*
 * Checks SDKCore's public calls in Robolectric: initialization, the answer codes of pay and jsPay,
 * starting and stopping SDKService, debug logging, SdkListener's page launch, and applying an
 * upgrade. setUp clears SDKCore's upgrade controller, DexLoader's modules and CommonVars.context
 * so no test inherits loaded modules. Recorder collects answers and its latch lets a test wait for
 * asynchronous ones. Robolectric's application shadow reports the activities and services that
 * were started.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.dexloader.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.resource.ResourceHelper;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.util.SdkLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies Android classes, shadows and a real files directory, so SDKCore and its
 * file moves run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    /** Records what a game's listener gets; done counts down on each answer. */
    static class Recorder implements SDKCallbackListener {
        /**
         * Both lists are written only inside the synchronized callbacks because answers may come
         * from other threads; tests read them after await or after synchronous calls.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        final List<SDKError> errors = new ArrayList<SDKError>();
        final CountDownLatch done;

        /**
         * answers is the number of callbacks a test expects before await may return.
         */
        Recorder(int answers) {
            done = new CountDownLatch(answers);
        }

        @Override
        public synchronized void onSuccessful(int code, Response response) {
            codes.add(code);
            done.countDown();
        }

        @Override
        public synchronized void onErrorResponse(SDKError error) {
            errors.add(error);
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails after 10 seconds with a message rather than hanging when fewer answers arrive
            // than expected.
            assertTrue("no answer from the SDK", done.await(10, TimeUnit.SECONDS));
        }
    }

    private Activity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its state in statics; each test starts as a new process would.
        Field upgradeCtrl = SDKCore.class.getDeclaredField("sUpgradeCtrl");
        // sUpgradeCtrl is private, so reflection sets it to null; a controller left from an
        // earlier test would otherwise be reused.
        upgradeCtrl.setAccessible(true);
        upgradeCtrl.set(null, null);
        // release drops the loaded modules, so each test's init loads them again before the
        // getDispatcher checks.
        DexLoader.release();
        CommonVars.context = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
    }

    @After
    public void tearDown() {
        // debugMode is a static flag; resetting it keeps a failing debug test from leaving debug
        // lines on for later tests.
        SDKCore.setDebugMode(false);
    }

    private Intent gameIntent() {
        // game_id 1001 and amount 6 are the values the assertions expect in CommonVars and in the
        // pay page intent.
        return new Intent().putExtra("game_id", "1001").putExtra("amount", "6");
    }

    private void init() throws Exception {
        Recorder init = new Recorder(1);
        SDKCore.initSDK(activity, gameIntent(), init);
        init.await();
        // A successful init is one onSuccessful with code 0 and no error, which prints as [0].
        assertEquals("[0]", init.codes.toString());
    }

    @Test
    public void initSdkLoadsTheModulesAndStartsTheService() throws Exception {
        init();

        assertEquals("1001", CommonVars.GAME_ID);
        // After init, Pay must map to a loaded dispatcher, which shows that the command-to-module
        // mapping was built.
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.Pay));
        // Init starts SDKService through the application, whose shadow records the intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SDKService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void initSdkWithoutContextAnswersMinus258() throws Exception {
        Recorder init = new Recorder(1);
        // With a null context, initSDK answers before returning, so the error is read without
        // awaiting; its code is -258.
        SDKCore.initSDK(null, gameIntent(), init);

        assertEquals(-258, init.errors.get(0).getCode());
    }

    @Test
    public void payOpensThePayPageAndPassesOnTheUnpaidAnswer() throws Exception {
        init();
        Recorder pay = new Recorder(1);
        SDKCore.pay(activity, gameIntent(), pay);
        pay.await();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("6", page.getStringExtra("amount"));
        // The page is started from a non-Activity context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("4111 stays in the shell", pay.codes.isEmpty());
        // The only answer that reaches the game is error 4115, which this test treats as the
        // unpaid result.
        assertEquals(4115, pay.errors.get(0).getCode());
    }

    @Test
    public void payRejectsBadCallsWithTheirCodes() throws Exception {
        // The latch is sized for five calls, but only four answers arrive, because the
        // null-listener call throws SDKError 4100 instead. Nothing here runs initSDK.
        Recorder pay = new Recorder(5);
        // Without init, this otherwise valid call is rejected with 4097.
        SDKCore.pay(activity, gameIntent(), pay);
        SDKCore.pay(null, gameIntent(), pay);
        SDKCore.pay(activity, null, pay);
        // An intent without extras is rejected with 4103, after a null activity gets 4101 and a
        // null intent gets 4102.
        SDKCore.pay(activity, new Intent(), pay);
        try {
            SDKCore.pay(activity, gameIntent(), null);
            fail("a null listener is thrown");
        } catch (SDKError e) {
            assertEquals(4100, e.getCode());
        }

        // The errors are read without awaiting, so all four must arrive synchronously and in call
        // order.
        assertEquals(4, pay.errors.size());
        int[] expected = {4097, 4101, 4102, 4103};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pay.errors.get(i).getCode());
        }
    }

    @Test
    public void jsPayHandsThePayInfoToTheJsPayModule() throws Exception {
        // jsPay runs here without initSDK and still answers twice: one success with 4111 and one
        // error with 4115.
        Recorder jsPay = new Recorder(2);
        SDKCore.jsPay(activity, "{\"amount\":\"12\",\"goods\":\"gem\"}", new Intent(), jsPay);
        jsPay.await();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("12", page.getStringExtra("amount"));
        assertEquals("gem", page.getStringExtra("goods"));
        // Besides the per-key extras copied from the JSON, the raw pay info string is passed under
        // pay_info.
        assertTrue(page.getStringExtra("pay_info").contains("gem"));
        assertEquals("[4111]", jsPay.codes.toString());
        assertEquals(4115, jsPay.errors.get(0).getCode());

        Recorder empty = new Recorder(1);
        // An empty pay info is rejected synchronously with 4096 and read without awaiting.
        SDKCore.jsPay(activity, "", new Intent(), empty);
        assertEquals(4096, empty.errors.get(0).getCode());
    }

    @Test
    public void exitSdkStopsTheServiceOnlyAfterInit() throws Exception {
        // Before init, exitSDK stops no service, so the shadow records no stop.
        SDKCore.exitSDK(activity);
        assertNull(shadowOf(app).getNextStoppedService());

        init();
        SDKCore.exitSDK(activity);
        // After init, exitSDK stops the SDKService that initialization started.
        assertEquals(SDKService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void debugModeSwitchesDebugLines() {
        // setDebugMode sets the flag that SdkLog.debug reads, so only the line logged while the
        // flag is on appears.
        SDKCore.setDebugMode(true);
        SdkLog.debug("DebugModeTest", "on");
        SDKCore.setDebugMode(false);
        SdkLog.debug("DebugModeTest", "off");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("DebugModeTest");
        assertEquals(1, items.size());
        assertEquals("on", items.get(0).msg);
        // The level must be DEBUG, which confirms that the line came through Log.d.
        assertEquals(Log.DEBUG, items.get(0).type);
    }

    @Test
    public void sdkListenerOpensSdkActivityOnCodeZeroOnly() {
        Bundle args = new Bundle();
        args.putParcelable("intent", new Intent().putExtra("order", "o1"));

        // init(app) gives the listener its context before the first callback. A what of 1 answers
        // an empty Bundle and starts no page.
        assertTrue(SdkListener.getSdkListener().init(app).callback(1, args).isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A what of 0 starts SDKActivity with the extras of the intent stored under the key
        // intent, plus FLAG_ACTIVITY_NEW_TASK because the context is the application.
        SdkListener.getSdkListener().callback(0, args);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("o1", page.getStringExtra("order"));
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Puts the released module set, as version 7.0.1.5 in core2.jar and without droppedLine, in the
     * upgrade folder, then reloads the modules as after code 1.
     */
    private Recorder upgradeAndReload(File sdkDir, String droppedLine) throws Exception {
        File upgradeDir = new File(sdkDir, "upgrade");
        upgradeDir.mkdirs();
        // The module is copied to core2.jar, and entry.xml is renamed to match, so the upgrade's
        // jar is a new file that prepare must move into jars.
        Files.copy(new File(sdkDir, "jars/core.jar").toPath(), new File(upgradeDir, "core2.jar").toPath());
        FileWriter xml = new FileWriter(new File(upgradeDir, "entry.xml"));
        xml.write(new String(Files.readAllBytes(new File(sdkDir, "jars/entry.xml").toPath()), "UTF-8")
                .replace("7.0.1.4", "7.0.1.5").replace("core.jar", "core2.jar").replace(droppedLine, ""));
        xml.close();

        Recorder reload = new Recorder(1);
        // UpgradeCallback is built directly, so no download takes place. Its onSuccessful with
        // code 1 makes the shell apply the waiting upgrade and reload, and the answer goes to
        // reload.
        new SDKCore.UpgradeCallback(activity, gameIntent().getExtras(), false, reload).onSuccessful(1, null);
        reload.await();
        return reload;
    }

    @Test
    public void anAppliedUpgradeIsLoadedAfterCodeOne() throws Exception {
        init();
        File sdkDir = new File(activity.getFilesDir(), "UCPaySDK");
        File upgradeDir = new File(sdkDir, "upgrade");
        Recorder reload = upgradeAndReload(sdkDir, "");

        // The reload answers [0], the same success as a first init.
        assertEquals("[0]", reload.codes.toString());
        // The upgrade's entry.xml is gone and core2.jar now sits in jars, so prepare moved both
        // and then pointed the released path at jars.
        assertFalse(new File(upgradeDir, "entry.xml").exists());
        assertTrue(new File(sdkDir, "jars/core2.jar").exists());
        assertEquals(new File(sdkDir, "jars").getAbsolutePath(), ResourceHelper.getReleasedPath());
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.Pay));
    }

    @Test
    public void modulesWithoutInitSdkAnswerAnError() throws Exception {
        init();
        // Removing the InitSdk jarApi line leaves no module for InitSdk, so the reload must answer
        // exactly one error and no success.
        Recorder reload = upgradeAndReload(new File(activity.getFilesDir(), "UCPaySDK"), "<jarApi name=\"InitSdk\" entry=\"core\" />");

        assertTrue(reload.codes.isEmpty());
        assertEquals(1, reload.errors.size());
    }
}
