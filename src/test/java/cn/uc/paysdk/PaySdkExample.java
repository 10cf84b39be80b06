/*
 * Drives a game's SDK session in Robolectric and prints each answer. Every call gets its own
 * CountDownLatch, sized to the number of answers that call is expected to give. The example waits
 * on that latch before the next call, so the steps stay in order even when answers arrive on other
 * threads.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's part: its Activity runs initSDK, pay, jsPay and exitSDK and prints every answer.
 * Run it with: mvn test -Dtest=PaySdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkExample {

    /**
     * Builds a listener that prints the call name, the code and the message. It counts the latch
     * down once per answer, whether success or error.
     */
    private static SDKCallbackListener printer(final String call, final CountDownLatch done) {
        return new SDKCallbackListener() {
            @Override
            public void onSuccessful(int code, Response response) {
                System.out.println(call + " onSuccessful " + code + " " + response.getMessage());
                done.countDown();
            }

            @Override
            public void onErrorResponse(SDKError error) {
                System.out.println(call + " onErrorResponse " + error.getCode() + " " + error.getMessage());
                done.countDown();
            }
        };
    }

    @Test
    public void run() throws Exception {
        // Robolectric builds a plain Activity and takes it through create, start and resume, so it
        // can act as the game's caller.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // One intent serves every call. game_id is what init copies into CommonVars.GAME_ID, as
        // SDKCoreTest checks, and amount and goods reach the pay page as extras.
        Intent intent = new Intent().putExtra("game_id", "1001").putExtra("amount", "6").putExtra("goods", "100 gems");

        CountDownLatch init = new CountDownLatch(1);
        SDKCore.initSDK(game, intent, printer("initSDK", init));
        // The result of await is not checked, so after 10 seconds without an answer the example
        // moves on to the next call anyway.
        init.await(10, TimeUnit.SECONDS);

        CountDownLatch pay = new CountDownLatch(1);
        SDKCore.pay(game, intent, printer("pay", pay));
        pay.await(10, TimeUnit.SECONDS);

        // The latch counts two answers because jsPay replies twice, with a 4111 success and a 4115
        // error, as SDKCoreTest shows.
        CountDownLatch jsPay = new CountDownLatch(2);
        SDKCore.jsPay(game, "{\"amount\":\"12\",\"goods\":\"200 gems\"}", intent, printer("jsPay", jsPay));
        jsPay.await(10, TimeUnit.SECONDS);

        // exitSDK takes no listener and gives no answer, so a print simply follows it.
        SDKCore.exitSDK(game);
        System.out.println("exitSDK done");
    }
}
