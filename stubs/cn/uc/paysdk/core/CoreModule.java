package cn.uc.paysdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.Map;

/**
 * Stand-in for the pay SDK's core modules (billing), named in entry.xml and packed into the
 * asset jar core.jar by the build. It takes no payment: CheckAndDownload finds no newer module
 * set, InitSdk succeeds, Pay and JsPay open the pay page through the shell's CallbackListener,
 * report 4111 and then answer unpaid, ExitSdk drops its state.
 */
public class CoreModule implements IDispatcher {

    /** The pay page is open; the shell only logs it. */
    public static final int CODE_PAY_PAGE_OPENED = 4111;

    /** The user left the pay page without paying. */
    public static final int CODE_UNPAID = 4115;

    private static CoreModule instance;

    private CallbackListener<Bundle, Bundle> shellListener;
    private boolean initialised = false;

    public static synchronized IDispatcher getInstance() {
        if (instance == null) {
            instance = new CoreModule();
        }
        return instance;
    }

    @Override
    public void register(Context context, String version, CallbackListener<Bundle, Bundle> listener,
                         Map<Commands, IDispatcher> dispatchers) {
        shellListener = listener;
    }

    @Override
    public void invoke(Commands command, Bundle bundle, Context context, SDKCallbackListener listener) {
        switch (command) {
            case CheckAndDownload:
                listener.onSuccessful(0, new Response("no newer module set"));
                break;
            case InitSdk:
                initialised = true;
                listener.onSuccessful(0, new Response("init success"));
                break;
            case JsPay:
                initialised = true;
                openPayPage(bundle, listener);
                break;
            case Pay:
                if (!initialised) {
                    listener.onErrorResponse(new SDKError("not initialised", 4097));
                } else {
                    openPayPage(bundle, listener);
                }
                break;
            case ExitSdk:
                initialised = false;
                break;
        }
    }

    private void openPayPage(Bundle bundle, SDKCallbackListener listener) {
        Intent page = new Intent();
        if (bundle != null) {
            page.putExtras(bundle);
        }
        Bundle args = new Bundle();
        args.putParcelable("intent", page);
        shellListener.callback(0, args);
        listener.onSuccessful(CODE_PAY_PAGE_OPENED, new Response("pay page opened"));
        listener.onErrorResponse(new SDKError("unpaid", CODE_UNPAID));
    }
}
