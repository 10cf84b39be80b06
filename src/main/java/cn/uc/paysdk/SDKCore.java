/*
 * Routes the host app's init, external-link payment, payment and exit calls to dispatchers
 * obtained from DexLoader, keyed by Commands values. Both initSDK and jsPay prepare the
 * environment and native library, then run the upgrade check on a new thread. Its UpgradeCallback
 * reloads the modules when the check returns code 1, and either outcome of the check ends in
 * startCore, which invokes InitSdk or JsPay and reports to the caller's listener. pay needs a Pay
 * dispatcher, so an earlier init must have loaded the modules. The static sUpgradeCtrl is shared
 * by both init paths and the upgrade callback.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.upgrade.UpgradeController;
import cn.uc.paysdk.util.NativeLoader;
import cn.uc.paysdk.util.SdkEnv;
import cn.uc.paysdk.util.SdkLog;
import cn.uc.paysdk.dexloader.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.service.SDKService;

/**
 * 实现对接口的代理
 *
 */
public class SDKCore {
    private static final String TAG = "SDKCore_ugpsdk";

    /**
     * Created lazily by whichever init path runs first and reused afterwards; UpgradeCallback
     * calls prepare on it again, relying on one of those paths having set it.
     */
    private static UpgradeController sUpgradeCtrl = null;


    /**
     * Private constructor: every entry point is static.
     */
    private SDKCore() {
    }

    /**
     * Handler for the CheckAndDownload result; it keeps the original arguments so that either
     * outcome can still start the core with the same bundle, pay mode and listener.
     */
    static class UpgradeCallback implements SDKCallbackListener {
        private final Activity activity;
        private final Bundle bundle;
        private final SDKCallbackListener listener;
        /**
         * True when started from jsPay, which makes startCore invoke JsPay instead of InitSdk.
         */
        private final boolean jsPay;

        public UpgradeCallback(Activity activity, Bundle bundle, boolean jsPay, SDKCallbackListener listener) {
            this.activity = activity;
            this.bundle = bundle;
            this.listener = listener;
            this.jsPay = jsPay;
        }

        @Override
        public void onSuccessful(int code, Response r) {
            // 回调, 检查是否需要升级
            SdkLog.info(TAG, "检查升级成功!");
            Logger.markSuccess("upgrade", CommonVars.GAME_ID);
            // When the check returns code 1, the controller is prepared again and DexLoader is
            // released, reinitialized and asked for dispatchers; if either step fails, the
            // listener gets an error and startCore is skipped.
            if (code == 1) {
                // 已升级, 重新加载核心模块
                sUpgradeCtrl.prepare();
                DexLoader.release();
                // Failure code 6 is the same module-load code that startUpgradeCheck and startCore
                // log when modules or dispatchers are missing.
                if (!DexLoader.getInstance().init() || DexLoader.getInstance().createDispatchers() == null) {
                    InitLog.fail(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), 6,
                            "升级后加载核心模块失败!");
                    notifyError(listener, new SDKError("加载核心模块失败!"));
                    return;
                }
            }
            // 启动核心逻辑
            startCore(activity, bundle, jsPay, listener);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            // A failed upgrade check is not fatal: initialization continues with the modules
            // already loaded.
            startCore(activity, bundle, jsPay, listener);
        }
    }

    public static void registerEnvironment(Application application) {
        //不做任何操作。。。
    }

    /**
     * Unlike reportError, it neither checks listener for null nor catches what the listener
     * throws.
     */
    private static void notifyError(SDKCallbackListener listener, SDKError sdkError) {
        listener.onErrorResponse(sdkError);
    }

    /**
     * 初始化并启动核心模块即游戏sdk
     *
     * @param context
     * @param intent
     * @param listener
     * @throws SDKError
     */
    public static void initSDK(final Activity context, Intent intent, final SDKCallbackListener listener) throws SDKError {
        Log.d(TAG, "ugpsdk init");
        // error and failCode record a failure; the finally block writes them to InitLog only when
        // both are set, so a failed native load is logged as code 5 while initialization still
        // continues.
        String error = "";
        int failCode = 0;
        try {
            // Codes 2 and 1 set here are overwritten with 9 in the catch block, so any thrown
            // check is finally logged as code 9 with the caught message.
            if (context == null) {
                failCode = 2;
                error = "context is null";
                throw new SDKError("context为空!");
            }
            //环境初始化
            SdkEnv.init(context.getApplicationContext());
            if (listener == null) {
                failCode = 1;
                error = "listen is null";
                throw new SDKError("初始化回调监听为空!");
            }
            // 加载so和设置参数
            final Bundle extras = intent.getExtras();
            // Without extras neither the native library nor CommonVars is set up, yet the upgrade
            // thread still starts, with a null bundle.
            if (extras != null) {
                int value = NativeLoader.load(context.getApplicationContext(), extras);
                // A nonzero native load result does not stop initialization; it is only recorded
                // as failCode 5.
                if (value != 0) {
                    failCode = 5;
                    error = "Native So 加载失败";
                }
                CommonVars.initVars(context, extras);
            }
            Logger.init("shell_logs");
            // The upgrade check and everything after it run on a new thread, so the listener is
            // called after initSDK has returned.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startUpgradeCheck(context, extras, false, listener);
                }
            }).start();
        } catch (Exception e) {
            // The listener receives this case with error code -258. Without a listener it is thrown.
            failCode = 9;
            if (!TextUtils.isEmpty(e.getMessage())) {
                error = "初始化准备参数过程出错:" + e.getMessage();
            } else {
                error = "初始化准备参数过程出错:";
            }
            if (listener == null)
                throw new SDKError(error, -258);
            listener.onErrorResponse(new SDKError(error, -258));
        } finally {

            // GAME_ID is read in finally so it is set whether or not setup failed.
            if (intent != null) {
                CommonVars.GAME_ID = intent.getStringExtra("game_id");
            }
            // InitLog.start is written before InitLog.fail, so a failure entry always follows its
            // start entry.
            InitLog.start(SharePreferenceCustom.getUserdata(context, CommonVars.SDK_VERSION));

            // Both conditions are needed: failCode stays 0 on success, and error stays empty
            // unless a failure path set it.
            if (failCode > 0 && !TextUtils.isEmpty(error))
                //初始化失败原因落日志
                InitLog.fail(SharePreferenceCustom.getUserdata(context, CommonVars.SDK_VERSION), failCode, error);
        }

    }

    /**
     * 检查升级 | 启动核心模块 | 初始化SDK
     *
     * @param activity
     * @param bundle
     * @param jsPay
     * @param listener
     */
    static void startUpgradeCheck(final Activity activity, final Bundle bundle, final boolean jsPay, final SDKCallbackListener listener) {
        //检查是否升级
        if (sUpgradeCtrl == null) {
            sUpgradeCtrl = new UpgradeController(activity);
        }
        // prepare runs on every call and before createDispatchers, so the dispatchers are built
        // after the controller's preparation.
        sUpgradeCtrl.prepare();

        // A null from createDispatchers gets an error to the listener and the core is never
        // started; a missing CheckAndDownload dispatcher alone only skips the upgrade check.
        if (DexLoader.getInstance().createDispatchers() != null) {
            IDispatcher upgradeDispatcher = DexLoader.getInstance().getDispatcher(Commands.CheckAndDownload);
            if (upgradeDispatcher == null) {
                //检查升级异常处理, 启动核心逻辑
                SdkLog.warn(TAG, 5007, "获取检查升级模块失败");
                Logger.markFail("upgrade", "upgrade.load_module_error", CommonVars.GAME_ID);
                startCore(activity, bundle, jsPay, listener);
            } else {
                // 调用升级模块
                SdkLog.info(TAG, "开始调用检查升级接口：CheckAndDownload");
                // The core is then started from UpgradeCallback once the dispatcher reports back,
                // whatever the result.
                upgradeDispatcher.invoke(Commands.CheckAndDownload, bundle, activity, new UpgradeCallback(activity, bundle, jsPay, listener));
            }
        } else {
            SdkLog.warn(TAG, 5008, "加载模块失败!");
            notifyError(listener, new SDKError("加载模块失败!"));
            InitLog.fail(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), 6, "核心插件加载失败");
        }
    }

    public static void setDebugMode(boolean debugMode) {
        CommonVars.debugMode = debugMode;
    }

    /**
     * <pre>
     * 外链支付入口.
     * </pre>
     *
     * @param activity 业务方{@link Activity}
     * @param payInfo  业务方提供的支付参数
     * @param intent
     * @param listener 业务方注入的回调接口
     * @throws Exception 异常抛出
     */
    public static void jsPay(final Activity activity, String payInfo, Intent intent,
                             final SDKCallbackListener listener) throws Exception {
        SdkEnv.init(activity);
        // A null listener throws; every other invalid argument goes to the listener, with code
        // 4096 for a missing intent or payInfo.
        if (listener == null) {
            throw new SDKError("初始化回调监听为空!");
        } else if (activity == null) {
            listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
        } else if (intent == null) {
            listener.onErrorResponse(new SDKError("初始化Intent对象为空!", 4096));
        } else if (TextUtils.isEmpty(payInfo)) {
            listener.onErrorResponse(new SDKError("PayInfo数据为空!", 4096));
        } else {
            // The raw payInfo string is also put in the bundle under pay_info, so it reaches
            // NativeLoader, CommonVars and the dispatchers.
            SdkEnv.applyPayInfo(payInfo, intent);
            final Bundle bundle = intent.getExtras();
            bundle.putString("pay_info", payInfo);
            int value = NativeLoader.load(activity, bundle);
            // Unlike initSDK, a native load failure here stops the flow with code 4114 and no
            // thread is started.
            if (value == 0) {
                //初始化初始参数
                CommonVars.initVars(activity, bundle);
                Logger.init("shell_logs");
                // Same sequence as startUpgradeCheck with jsPay fixed to true, plus an
                // init.load_module_error mark when no modules load.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (sUpgradeCtrl == null) {
                            sUpgradeCtrl = new UpgradeController(activity);
                        }
                        sUpgradeCtrl.prepare();

                        if (DexLoader.getInstance().createDispatchers() != null) {
                            IDispatcher upgradeDispatcher = DexLoader.getInstance().getDispatcher(Commands.CheckAndDownload);
                            if (upgradeDispatcher == null) {
                                //检查升级异常处理, 启动核心逻辑
                                SdkLog.warn(TAG, 5007, "获取检查升级模块失败");
                                Logger.markFail("upgrade", "upgrade.load_module_error", CommonVars.GAME_ID);
                                startCore(activity, bundle, true, listener);
                            } else {
                                // 调用升级模块
                                SdkLog.info(TAG, "开始调用检查升级接口：CheckAndDownload");
                                upgradeDispatcher.invoke(Commands.CheckAndDownload, bundle, activity, new UpgradeCallback(activity, bundle, true, listener));
                            }
                        } else {
                            Logger.markFail("init", "init.load_module_error", CommonVars.GAME_ID);
                            SdkLog.warn(TAG, 5008, "加载模块失败!");
                            InitLog.fail(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), 6, "jspay 加载核心模块失败1!");
                            notifyError(listener, new SDKError("加载模块失败!"));
                        }
                    }
                }).start();
            } else {
                listener.onErrorResponse(new SDKError("so 初始化失败! code=" + value, 4114));
            }

        }
    }

    public static void pay(final Activity context, Intent intent, final SDKCallbackListener listener) throws Exception {
        // The finally block calls PayLog.start after every outcome, including the throw for a
        // missing listener.
        try {
            // Codes 4100 to 4103 pair with PayLog.openFail codes 1 to 4; only the missing listener
            // is thrown, the rest go through reportError.
            if (listener == null) {
                PayLog.openFail(1, "callBack is null");
                throw new SDKError("callBack is null", 4100);
            } else if (context == null) {
                PayLog.openFail(2, "context is null");
                reportError(new SDKError("context is null", 4101), listener);
            } else if (intent == null) {
                PayLog.openFail(3, "intent is null");
                reportError(new SDKError("intent is null", 4102), listener);
            } else if (intent.getExtras() == null) {
                PayLog.openFail(4, "params is null");
                reportError(new SDKError("params is null", 4103), listener);
            } else {
                // exitSDK returns early while CommonVars.context is null, and this is one place it
                // gets set.
                CommonVars.context = context.getApplicationContext();
                CommonVars.activity = context;
                final Bundle bundle = intent.getExtras();

                // A null Pay dispatcher is reported as 4097 with a request to initialize again.
                IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(Commands.Pay);
                if (dispatcher == null) {
                    PayLog.openFail(6, "plugin load error");
                    SdkLog.error(TAG, 5011, "SDK未初始化成功，请重新初始化!");
                    reportError(new SDKError("SDK未初始化成功，请重新初始化!", 4097), listener);
                    return;
                }
                dispatcher.invoke(Commands.Pay, bundle, context, new SDKCallbackListener() {
                    @Override
                    public void onSuccessful(int code, Response r) {
                        // Code 4111 is only logged as a successful open and not forwarded; any
                        // other code is logged as payment success and passed to the listener.
                        if (code == 4111) {
                            PayLog.openSuc();
                        } else {
                            PayLog.paySuc(r);
                            listener.onSuccessful(code, r);
                        }
                    }

                    @Override
                    public void onErrorResponse(SDKError error) {
                        // Likewise error code 4112 is only logged as an open failure; any other
                        // error, null included, goes to PayLog.payFail and then the listener.
                        if (error != null && error.getCode() == 4112) {
                            PayLog.openFail(error.getCode(), error.getMessage());
                        } else {
                            PayLog.payFail(error);
                            listener.onErrorResponse(error);
                        }
                    }
                });
            }
        } finally {
            PayLog.start();
        }

    }

    /**
     * The context argument is not used; everything goes through CommonVars.context.
     */
    public static void exitSDK(Activity context) {
        if (CommonVars.context == null) return;
        IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(Commands.ExitSdk);

        try {
            // ExitSdk is invoked with no bundle, activity or listener, then the SDKService started
            // by startCore is stopped; exceptions are only printed.
            if (dispatcher != null) dispatcher.invoke(Commands.ExitSdk, null, null, null);

            Intent intent = new Intent(CommonVars.context, SDKService.class);
            CommonVars.context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 游戏sdk核心启动
     *
     * @param activity
     * @param bundle
     * @param jsPay
     * @param listener
     */
    private static void startCore(final Activity activity, final Bundle bundle, final boolean jsPay, final SDKCallbackListener listener) {
        try {
            // The SdkListener singleton gets the application context so that its callback for what
            // 0 can start SDKActivity.
            SdkListener.getSdkListener().init(activity.getApplication());
            // The chosen command is used for both the dispatcher lookup and the invocation.
            Commands initCommands = Commands.InitSdk;
            if (jsPay) {
                initCommands = Commands.JsPay;
            }
            IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(initCommands);
            // On this path the failure is logged and the listener gets an error.
            if (dispatcher == null) {
                SdkLog.error(TAG, 5012, "获取不到初始化函数!");
                InitLog.fail(SharePreferenceCustom.getUserdata(activity.getApplicationContext(), CommonVars.SDK_VERSION), 6, "dispatcher is null");
                notifyError(listener, new SDKError("获取不到初始化函数!"));
                return;
            }

            dispatcher.invoke(initCommands, bundle, activity, new SDKCallbackListener() {

                @Override
                public void onSuccessful(int code, Response r) {
                    // Code 4113 is a silent success: the service is not started and the listener
                    // is not called, but success is still logged and the stored SDK_VERSION value
                    // is cleared.
                    if (code != 4113) {
                        SdkLog.info(TAG, "初始化成功，启动SDKService!");
                        Intent intent = new Intent(activity, SDKService.class);
                        activity.startService(intent);
                        listener.onSuccessful(code, r);
                    }
                    InitLog.suc(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION));
                    SharePreferenceCustom.saveUserdata(activity, CommonVars.SDK_VERSION, "");
                }

                @Override
                public void onErrorResponse(SDKError error) {
                    // The error is forwarded first, then logged to InitLog as code 8.
                    SdkLog.error(TAG, 5013, "初始化SDK过程失败!");
                    listener.onErrorResponse(error);
                    InitLog.fail(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), 8, "plugin run error");
                }
            });
        } catch (Exception e) {
            // Exceptions here are logged as code 9 only; the listener is not notified.
            SdkLog.error(TAG, 5013, e.getMessage());
            InitLog.fail(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), 9, e.getMessage());
        }


    }

    /**
     * <pre>
     * 默认错误处理
     * </pre>
     *
     * @param error    {@link SDKError} 错误
     * @param listener {@link SDKCallbackListener}
     */
    private static void reportError(SDKError error, SDKCallbackListener listener) {
        // Null listeners are ignored and anything the listener throws is caught and logged, so
        // pay's failure paths cannot throw through here.
        if (listener != null) {
            try {
                listener.onErrorResponse(error);
            } catch (Throwable throwable) {
                SdkLog.info(TAG, throwable.getMessage());
            }
        }
    }


}
