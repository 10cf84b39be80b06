/*
 * Runs the adapter's whole host flow once against a local PlatformServer and prints each callback
 * instead of asserting, so it shows the calls rather than checking them. FNConfigUC is static
 * config, so it is filled before the adapter is built, with both URLs pointing at the local
 * server. The calls follow a game's order: init, user listener, login, role logs, pay, exit
 * dialog, exit, destroy. Fixed idle gaps after the role logs and pay let background results posted
 * to the main looper run before the next step.
 */
package com.lanvelor.fnsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.server.PlatformServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: sets FNConfigUC, starts the platform server, creates the adapter and runs
 * init, login, the role logs, pay, the exit dialog and exit, printing every callback.
 * Run it with: mvn test -Dtest=FNAdapterUCExample
 */
@RunWith(RobolectricTestRunner.class)
public class FNAdapterUCExample {

    /** Lets the adapter's network threads answer on the UI thread. */
    private static void idle(long millis) throws InterruptedException {
        // This waits for a fixed time span, not for a condition. Every 10 ms it runs whatever is
        // queued on the Robolectric main looper, since results posted there would otherwise never
        // run inside the test.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // The server signs with this key; the adapter only sees the server through the URLs set
        // below.
        PlatformServer server = new PlatformServer("example-key");
        FNConfigUC.fn_gameId = "11";
        FNConfigUC.fn_platformId = "22";
        FNConfigUC.fn_platformTag = "uc";
        FNConfigUC.cpId = 100;
        FNConfigUC.gameId = 200;
        FNConfigUC.serverId = 300;
        FNConfigUC.notifyUrl = server.getUrl() + "/notify";
        FNConfigUC.serverUrl = server.getUrl();
        // setup() takes the activity through create, start and resume, so the adapter gets a live
        // activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FNAdapterUC adapter = new FNAdapterUC();

        adapter.init(game, new SsjjFNInitListener() {
            @Override
            public void onSucceed() {
                System.out.println("init onSucceed");
            }

            @Override
            public void onFailed(String msg) {
                System.out.println("init onFailed " + msg);
            }
        });
        adapter.setUserListener(new SsjjFNUserListener() {
            @Override
            public void onLoginSucceed(SsjjFNUser user) {
                System.out.println("onLoginSucceed " + user.ext);
            }

            @Override
            public void onLoginFailed(String msg) {
                System.out.println("onLoginFailed " + msg);
            }

            @Override
            public void onLogout() {
                System.out.println("onLogout");
            }

            @Override
            public void onLogoutException(String msg) {
                System.out.println("onLogoutException");
            }
        });
        // With the in-process game SDK, login answers at once with a new sid, so onLoginSucceed
        // prints before the role logs start.
        adapter.login(game);
        adapter.logLoginFinish("u1");
        adapter.logSelectServer("s1", "Server 1", "");
        adapter.logCreateRole("r1", "Ann", "s1", "Server 1");
        // createRole and the later role logs are followed by a 500 ms idle, so each submission can
        // finish before the next call.
        idle(500);
        adapter.logEnterGame("r1", "Ann", "1", "s1", "Server 1");
        idle(500);
        adapter.logRoleLevel("2", "s1");
        idle(500);

        SsjjFNProduct product = new SsjjFNProduct();
        product.uid = "u1";
        product.price = "6";
        product.serverId = "s1";
        product.roleId = "r1";
        product.roleName = "Ann";
        product.level = "2";
        product.callbackInfo = "gems";
        adapter.pay(game, product, new SsjjFNPayListener() {
            @Override
            public void onFailed(String msg) {
                System.out.println("pay onFailed " + msg);
            }
        });
        idle(500);
        // getLastPay holds the params that the game SDK's pay accepted last, so null here means
        // the order never reached it.
        System.out.println("pay handed to the game SDK: " + cn.uc.gamesdk.UCGameSdk.defaultSdk().getLastPay());

        adapter.showPlatformExitDialog(new SsjjFNExitDialogListener() {
            @Override
            public void onExit() {
                System.out.println("exit dialog onExit");
            }

            @Override
            public void onCancel() {
                System.out.println("exit dialog onCancel");
            }
        });
        // The record file is read before exit, because FNAdapterUCTest expects exit to release the
        // Logger, after which nothing more is written.
        System.out.println("record file:\n" + new String(Files.readAllBytes(
                new File(game.getFilesDir(), Logger.FILE_NAME).toPath()), "UTF-8"));
        adapter.exit(new SsjjFNExitListener() {
            @Override
            public void onCompleted() {
                System.out.println("exit onCompleted");
            }
        });
        // The adapter is destroyed before the server stops, so nothing is still using the server
        // when it goes away.
        adapter.onDestroy();
        server.stop();
    }
}
