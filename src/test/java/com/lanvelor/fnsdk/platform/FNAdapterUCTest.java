/*
 * Drives FNAdapterUC through every call a host makes, against a local PlatformServer and the
 * in-process game SDK. Each listener callback is added to events as a string, so both order and
 * content can be asserted in one comparison. setUp fills the static FNConfigUC fields before
 * building the adapter, and tearDown destroys it, releases Logger and stops the server, because
 * config and SDK are static and would otherwise carry over between tests. Work done on the
 * adapter's own thread is awaited with waitFor, and some results are read back from the record
 * file that Logger writes under the activity's files dir.
 */
package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.server.PlatformServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FNAdapterUCTest {

    private static final String SIGN_KEY = "test-sign-key";

    /** Every callback the host would get, in order. */
    private final List<String> events = new ArrayList<String>();

    private final SsjjFNInitListener initListener = new SsjjFNInitListener() {
        @Override
        public void onSucceed() {
            events.add("init");
        }

        @Override
        public void onFailed(String msg) {
            events.add("initFailed " + msg);
        }
    };

    private final SsjjFNUserListener userListener = new SsjjFNUserListener() {
        @Override
        public void onLoginSucceed(SsjjFNUser user) {
            events.add("login " + user.ext);
        }

        @Override
        public void onLoginFailed(String msg) {
            events.add("loginFailed " + msg);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onLogoutException(String msg) {
            events.add("logoutException");
        }
    };

    /**
     * The server, activity and adapter are rebuilt for every test by setUp, so no test sees
     * another's order ids or posted roles.
     */
    private PlatformServer server;
    private Activity activity;
    private FNAdapterUC adapter;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer(SIGN_KEY);
        FNConfigUC.fn_gameId = "11";
        FNConfigUC.fn_platformId = "22";
        FNConfigUC.fn_platformTag = "uc";
        FNConfigUC.cpId = 100;
        FNConfigUC.gameId = 200;
        FNConfigUC.serverId = 300;
        FNConfigUC.notifyUrl = server.getUrl() + "/notify";
        FNConfigUC.serverUrl = server.getUrl();
        // With false, role logs go to the game SDK's submitRoleData;
        // serverModeSendsTheRoleToThePlatformServer sets it to true.
        FNConfigUC.isSubmitRoleInfoByServer = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new FNAdapterUC();
    }

    @After
    public void tearDown() {
        adapter.onDestroy();
        Logger.release();
        server.stop();
    }

    /**
     * The order matters: the SDK must be initialised before login, or it throws
     * AliNotInitException. The SDK here fires its events on the calling thread, so init and login
     * callbacks are already in events when this returns.
     */
    private void initAndLogin() {
        adapter.init(activity, initListener);
        adapter.setUserListener(userListener);
        adapter.login(activity);
    }

    /** Idles the UI thread until the condition holds: the adapter's network runs on its own thread. */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // After 10 s the assertion fails the test instead of letting it hang. Each pass runs the
        // queued main-looper work, where background results arrive, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private String records() throws Exception {
        File file = new File(activity.getFilesDir(), Logger.FILE_NAME);
        // A missing file reads as "", so waitForRecord keeps polling until Logger has created it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private void waitForRecord(final String text) throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean holds() throws Exception {
                return records().contains(text);
            }
        });
    }

    @Test
    public void initAnswersOnTheUiThreadAndFailsWithoutGameId() {
        adapter.init(activity, initListener);
        // init is expected to copy the platform id into the shared FNConfig.
        assertEquals("22", FNConfig.fn_platformId);
        assertTrue(FNConfigUC.notifyUrl.startsWith("https"));

        // A game id of 0 makes the SDK fire event 2 with "gameId is not set", which is expected to
        // reach onFailed with that text.
        FNConfigUC.gameId = 0;
        adapter.init(activity, initListener);

        assertEquals("[init, initFailed gameId is not set]", events.toString());
    }

    @Test
    public void initOfAnActivityBroughtToFrontOnlyFinishesIt() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks an activity that is being brought forward again;
        // init is expected to finish it and fire no callback at all.
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity repeated = Robolectric.buildActivity(Activity.class, front).setup().get();

        adapter.init(repeated, initListener);

        assertTrue(repeated.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginHandsTheSidAndConfigInTheExtJson() throws Exception {
        initAndLogin();

        assertEquals(2, events.size());
        // events.get(1) is "login " followed by the ext JSON, so cutting the prefix leaves the
        // JSON object.
        JSONObject ext = new JSONObject(events.get(1).substring("login ".length()));
        // The sid is the random UUID that the SDK's login creates.
        assertFalse(ext.getString("sid").isEmpty());
        assertEquals(100, ext.getInt("cpId"));
        assertEquals(200, ext.getInt("gameId"));
        assertEquals(300, ext.getInt("serverId"));
        assertEquals("22", ext.getString("fnpid"));
        assertEquals("11", ext.getString("fngid"));
    }

    @Test
    public void logoutSucceedsOnceAndThenReportsNobodyLoggedIn() {
        initAndLogin();
        adapter.logout(activity);
        adapter.logout(activity);

        // The first logout clears the sid (event 13 becomes onLogout); the second finds none
        // (event 14 becomes onLogoutException). subList(2, ...) skips the init and login entries.
        assertEquals("[logout, logoutException]", events.subList(2, events.size()).toString());
    }

    @Test
    public void exitDialogAndExitReleaseTheRecordFile() throws Exception {
        adapter.init(activity, initListener);
        adapter.showPlatformExitDialog(new SsjjFNExitDialogListener() {
            @Override
            public void onExit() {
                events.add("exit");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        // The line written before exit must be in the file and the one after it must not, which
        // shows that exit releases the Logger.
        Logger.record("before exit");
        adapter.exit(new SsjjFNExitListener() {
            @Override
            public void onCompleted() {
                events.add("completed");
            }
        });
        Logger.record("after exit");

        // Only onExit is expected from the dialog, so "cancel" must not appear.
        assertEquals("[init, exit, completed]", events.toString());
        assertTrue(records().contains("before exit"));
        assertFalse(records().contains("after exit"));
    }

    @Test
    public void payGetsTheServerSignOverTheFieldsItHandsToTheSdk() throws Exception {
        final List<String> orders = new ArrayList<String>();
        SDKEventReceiver orderReceiver = new SDKEventReceiver() {
            // Events 7 and 8 are fired in that order by the SDK's pay; private methods still work,
            // because the SDK calls them after setAccessible.
            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo order) {
                orders.add("created " + order.cpOrderId);
            }

            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo order) {
                orders.add("unpaid " + order.cpOrderId);
            }
        };
        UCGameSdk.defaultSdk().registerSDKEventReceiver(orderReceiver);
        initAndLogin();
        SsjjFNProduct product = new SsjjFNProduct();
        product.uid = "u9";
        product.price = "6";
        product.serverId = "7";
        product.roleId = "r1";
        product.roleName = "Ann";
        product.level = "3";
        product.callbackInfo = "x";
        // A null listener is passed, since this path is expected to succeed and call no listener.
        adapter.pay(activity, product, null);
        // pay fetches the sign on the adapter's own thread, so the test waits until both order
        // events arrive.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return orders.size() == 2;
            }
        });
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(orderReceiver);

        SDKParams sent = UCGameSdk.defaultSdk().getLastPay();
        String orderId = (String) sent.get("cpOrderId");
        assertEquals("[created " + orderId + ", unpaid " + orderId + "]", orders.toString());
        // callbackInfo is expected as cpOrderId + "_" + uid + "SSJJ" + product.callbackInfo; for
        // example, order "o1" gives "o1_u9SSJJx".
        assertEquals(orderId + "_u9SSJJx", sent.get("callbackInfo"));
        assertEquals("6", sent.get("amount"));
        // This copies every sent field as a String and drops sign and signType. The 9 fields left
        // must be exactly what the server signed, so the sign covers every field the SDK receives
        // and nothing else.
        Map<String, String> signed = new HashMap<String, String>();
        for (Map.Entry<String, Object> field : sent.entrySet()) {
            signed.put(field.getKey(), (String) field.getValue());
        }
        String sign = signed.remove("sign");
        signed.remove("signType");
        assertEquals(9, signed.size());
        assertEquals(PlatformServer.sign(signed, SIGN_KEY), sign);
    }

    @Test
    public void payWithoutAnOrderIdOrThePlatformServerFails() throws Exception {
        // The server is stopped before any call, so no sign can be fetched.
        server.stop();
        adapter.init(activity, initListener);
        SsjjFNPayListener payListener = new SsjjFNPayListener() {
            @Override
            public void onFailed(String msg) {
                events.add(msg);
            }
        };
        // An empty product is expected to fail with "get order id fail!". The priced product gets
        // past that and fails with "get sign fail!" because the server is down.
        adapter.pay(activity, new SsjjFNProduct(), payListener);
        SsjjFNProduct priced = new SsjjFNProduct();
        priced.price = "6";
        adapter.pay(activity, priced, payListener);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // 3 means the init callback plus one failure for each pay.
                return events.size() == 3;
            }
        });

        assertEquals("[init, get order id fail!, get sign fail!]", events.toString());
    }

    @Test
    public void roleLogsSubmitTheServerCreationTimeInSeconds() throws Exception {
        long start = System.currentTimeMillis() / 1000;
        initAndLogin();
        adapter.logLoginFinish("u1");
        adapter.logSelectServer("s1", "Server 1", "");
        adapter.logCreateRole("r1", "Ann", "s1", "Server 1");
        // The submission happens on the adapter's thread, so the test waits for its result line in
        // the record file.
        waitForRecord("submit role data in [createRole], result is true");

        SDKParams role = UCGameSdk.defaultSdk().getRoleData();
        // The SDK accepts roleCTime and roleLevel only as Long, so these casts and comparisons use
        // longs.
        long created = (Long) role.get("roleCTime");
        assertTrue(created >= start && created <= System.currentTimeMillis() / 1000);
        // createRole has no level argument, and level 1 is expected.
        assertEquals(1L, role.get("roleLevel"));
        assertTrue(records().contains("roleCTime=" + created + " ]"));

        adapter.logEnterGame("r1", "Ann", "5", "s1", "Server 1");
        waitForRecord("submit role data in [enterGame], result is true");
        assertEquals(5L, UCGameSdk.defaultSdk().getRoleData().get("roleLevel"));
        // enterGame is expected to reuse the creation time from createRole, not take a new one.
        assertEquals(created, UCGameSdk.defaultSdk().getRoleData().get("roleCTime"));

        adapter.logRoleLevel("high", "s1");
        waitForRecord("submit role data in [roleLevel], result is true");
        // The record still shows the raw text "high", while the SDK gets the fallback level.
        assertEquals("an unparsable level falls back to 1", 1L, UCGameSdk.defaultSdk().getRoleData().get("roleLevel"));
        assertTrue(records().contains("roleLevel=high"));
    }

    @Test
    public void serverModeSendsTheRoleToThePlatformServer() throws Exception {
        FNConfigUC.isSubmitRoleInfoByServer = true;
        initAndLogin();
        SDKParams before = UCGameSdk.defaultSdk().getRoleData();
        adapter.logEnterGame("r2", "Bob", "9", "s2", "Server 2");
        waitForRecord("send role info to server, result is true");

        assertEquals("r2", server.getPostedRoles().get(0).get("roleId"));
        assertEquals("Server 2", server.getPostedRoles().get(0).get("serverName"));
        assertTrue(before == UCGameSdk.defaultSdk().getRoleData());
    }

    @Test
    public void supportedFunctionsLifecycleAndDestroy() {
        // isSurportFunc is used as named; logout and the exit dialog are expected to be supported,
        // and showUserCenter is not.
        assertTrue(adapter.isSurportFunc(SsjjFNTag.FUNC_logout));
        assertTrue(adapter.isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog));
        assertFalse(adapter.isSurportFunc("showUserCenter"));

        initAndLogin();
        // None of these lifecycle calls, nor showUserCenter, is expected to add an event. The only
        // new one is noUpdate from checkAndUpdateVersion.
        adapter.onStart();
        adapter.onResume();
        adapter.onNewIntent(new Intent());
        adapter.onActivityResult(1, Activity.RESULT_OK, null);
        adapter.onPause();
        adapter.onStop();
        adapter.onRestart();
        adapter.showUserCenter(activity);
        adapter.checkAndUpdateVersion(activity, new SsjjFNUpdateListener() {
            @Override
            public void onNotNewVersion() {
                events.add("noUpdate");
            }
        });
        adapter.onDestroy();
        // Login after onDestroy is expected to fire no callback, so events stays at init, login
        // and noUpdate.
        adapter.login(activity);

        assertEquals(3, events.size());
        assertEquals("noUpdate", events.get(2));
    }
}
