/*
 * Connects the game-facing SsjjFNAdapter calls to UCGameSdk for initialization, login, logout, the
 * exit dialog, payment and role reporting. Most SDK calls are posted to the UI thread of the
 * stored activity. Their outcomes come back through an annotated event receiver that init
 * registers and onDestroy unregisters. The receiver forwards each result to the init, user or exit
 * listener stored earlier, again on mActivity's UI thread. Payment is a three-step chain: an order
 * id from SsjjFNLogManager, a sign from UCSDK, then UCGameSdk.pay. The role log methods cache role
 * and server fields that their asynchronous callbacks later read. init must run first so that
 * mActivity is set before any event or callback dereferences it.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAdapterUC extends SsjjFNAdapter {
    /**
     * Most recent activity passed to init, login, logout, pay or showUserCenter; every forwarded
     * callback posts to this activity's UI thread.
     */
    private Activity mActivity;
    /**
     * Set only by setUserListener; while it is null, login and logout outcomes are dropped without
     * notice.
     */
    private SsjjFNUserListener mUserListener;
    private SsjjFNInitListener mInitListener;
    /**
     * Set by showPlatformExitDialog and read by the receiver's exit-confirmed and exit-canceled
     * handlers.
     */
    private SsjjFNExitDialogListener mExitListener;
    private SsjjFNPayListener mPayListener;
    /**
     * Empty after an SDK login (handleLoginSuccess stores an empty uid), then replaced by the uid
     * passed to logLoginFinish; server and role logging send this value.
     */
    private String mUid;
    /**
     * Server order id joined to the paying uid with "_", e.g. "A100_u1"; pay later splits it and
     * embeds it in the callback string.
     */
    private String mFNSDKOrderId;

    /**
     * Launch payload taken from the intent's data URI or its "data" extra, passed to initSdk as
     * pullup_info.
     */
    String mPullupInfo = "";
    /**
     * True when init finished an activity that was only brought to the front. In that case no
     * receiver was registered, so the lifecycle overrides only log and onDestroy skips the
     * unregister.
     */
    boolean mRepeatCreate = false;

    @Override
    public boolean isSurportFunc(String func) {
        // Reports support only for the logout and platform exit dialog tags, so callers treat
        // every other optional function as unavailable.
        return isIn(func,
                SsjjFNTag.FUNC_logout,
                SsjjFNTag.FUNC_showPlatformExitDialog
        );
    }


    /**
     * Copies the game, platform id and tag from FNConfigUC into FNConfig, so shared code reads the
     * UC values once this adapter is constructed.
     */
    FNAdapterUC() {
        //设置基础配置
        FNConfig.fn_gameId = FNConfigUC.fn_gameId;
        FNConfig.fn_platformId = FNConfigUC.fn_platformId;
        FNConfig.fn_platformTag = FNConfigUC.fn_platformTag;
        //处理uc的必要url
        if (!FNConfigUC.notifyUrl.startsWith("https")) {
            FNConfigUC.notifyUrl = FNConfigUC.notifyUrl.replace("http", "https");
        }
    }

    @Override
    public void init(final Activity activity, SsjjFNInitListener listener) {
        //下面是判断onCreate里面的隐藏问题
        int intentFlags = activity.getIntent().getFlags();
        // A relaunch that only brought an existing task to the front finishes this activity and
        // returns early, so the listener is never stored and never called on this path.
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            LogUtil.i("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            activity.finish();
            return;
        }

        // Both are stored before the receiver is registered, because its handlers dereference
        // mActivity and mInitListener as soon as the SDK raises events.
        mActivity = activity;
        mInitListener = listener;
        //初始化logger
        Logger.init(activity);
        // On the UI thread the order is: app-open log, splash, receiver registration, then SDK
        // initialization.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //生命周期
                SsjjFNLogManager.getInstance().logAppOpen(activity);
                //闪屏
                SsjjFNSplashManager.showSplash(activity);

                // Register the callback with UC SDK
                UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
                // Runs after registration so the init success and failure events from initSdk
                // reach eventReceiver; this resolves to the private one-argument init, which posts
                // another Runnable.
                init(activity);
            }
        });
    }

    // SDK's event receiver;
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        // The SDK initialized successfully;
        @Subscribe(event = 1)
        private void onInitSucc() {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mInitListener != null) {
                // Hops from the SDK's event thread to the UI thread before calling game code.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInitListener.onSucceed();
                    }
                });
            }
        }

        // The SDK initialized failed;
        @Subscribe(event = 2)
        private void onInitFailed(final String data) {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mInitListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK's failure text is passed to the game unchanged.
                        mInitListener.onFailed(data);
                    }
                });
            }
        }

        // The user login succeed, NOT yet session verification, data = sid;
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            FNAdapterUC.this.handleLoginSuccess(sid);
        }

        // The user login failed, data = error description;
        @Subscribe(event = 5)
        private void onLoginFailed(final String desc) {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mUserListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserListener.onLoginFailed(desc);
                    }
                });
            }
        }

        // The user logout succeed
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mUserListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserListener.onLogout();
                    }
                });
            }
        }

        // The user logout failed
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            if (mUserListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The logout-failure event carries no data, so the game receives an empty
                        // message.
                        mUserListener.onLogoutException("");
                    }
                });
            }
        }

        // The user confirmed exiting;
        @Subscribe(event = 15)
        private void onExitSucc(String data) {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mExitListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A confirmed exit from the SDK dialog becomes onExit; a cancel arrives
                        // through the next handler as onCancel.
                        mExitListener.onExit();
                    }
                });
            }
        }

        // The user canceled exiting;
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            // NOTE: This event receiver would be executed in an alternative thread,
            //          so don't try to update game interface here;
            if (mExitListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mExitListener.onCancel();
                    }
                });
            }
        }

        private String createOrderString(OrderInfo orderInfo) {
            return "";
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
        }

        @Subscribe(event = 8)
        private void onPayUserExit(final OrderInfo orderInfo) {

        }
    };

    /**
     * Builds the user handed to the game from the sid of an unverified SDK login. uid and userName
     * are empty, so the ext JSON is the only place the sid and the config ids reach the listener.
     * mUid stays empty until logLoginFinish.
     */
    private void handleLoginSuccess(final String sid) {
        //处理登录信息
        String uid = "";
        String userName = "";
        String versionSDK = "8.0.4";
        String channelId = "2";
        //组装json
        JSONObject jsonObject = new JSONObject();
        // If put throws, ext still holds the keys written before the failure, and login success is
        // still reported.
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("userName", userName);
            jsonObject.put("sid", sid);
            jsonObject.put("cpId", FNConfigUC.cpId);
            jsonObject.put("gameId", FNConfigUC.gameId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("serverId", FNConfigUC.serverId);
            jsonObject.put("versionSDK", versionSDK);
            jsonObject.put("fnpid", FNConfigUC.fn_platformId);
            jsonObject.put("fngid", FNConfigUC.fn_gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final SsjjFNUser user = new SsjjFNUser();
        user.uid = uid;
        user.name = userName;
        user.ext = jsonObject.toString();
        mUid = user.uid;

        // Called from the SDK's event thread, so delivery is posted to the UI thread.
        if (mUserListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserListener.onLoginSucceed(user);
                }
            });
        }
    }

    /**
     * Every lifecycle override forwards to the base class first and otherwise only logs when
     * mRepeatCreate is set. The one exception is onDestroy, which also unregisters the receiver.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mRepeatCreate)
            LogUtil.i("onStart is repeat activity!");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (mRepeatCreate)
            LogUtil.i("onRestart is repeat activity!");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRepeatCreate)
            LogUtil.i("onStop is repeat activity!");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mRepeatCreate)
            LogUtil.i("onNewIntent is repeat activity!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRepeatCreate)
            LogUtil.i("onActivityResult is repeat activity!");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRepeatCreate)
            Log.i("onResume", "onResume is repeat activity!");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRepeatCreate)
            LogUtil.i("onPause is repeat activity!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only for a normally created instance; a repeat instance returned before
        // registering.
        if (mRepeatCreate)
            LogUtil.i("onDestroy is repeat activity!");
        else
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    /**
     * Prepares the launch payload and UCGameSdk parameters, then calls initSdk. The outcome
     * arrives as the receiver's init success or failure event. If AliLackActivityException is
     * thrown it is only printed, and the init listener hears nothing.
     */
    private void init(final Activity activity) {
        mActivity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Intent中需要处理的内容
                Intent intent = mActivity.getIntent();
                // getDataString is null when the intent has no data URI; TextUtils.isEmpty covers
                // both null and "" before falling back to the "data" extra.
                mPullupInfo = intent.getDataString();
                //如果为空
                if (TextUtils.isEmpty(mPullupInfo))
                    mPullupInfo = intent.getStringExtra("data");

                // Device orientation used by the SDK,
                // Orientation.PORTRAIT or Orientation.LANDSCAPE
                ParamInfo gameParamInfo = new ParamInfo();
                gameParamInfo.setGameId(FNConfigUC.gameId);
                gameParamInfo.setEnablePayHistory(FNConfigUC.SUPPORT_CHARGE_HISTORY);
                gameParamInfo.setEnableUserChange(FNConfigUC.SHOW_CHANGE_ACCOUNT);

                // A configured value of 1 selects landscape; any other value selects portrait.
                gameParamInfo.setOrientation(FNConfigUC.SCREEN_ORIENTATION == 1 ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

                SDKParams sdkParams = new SDKParams();
                // The SDK log level is always DEBUG; only debugMode comes from the configuration.
                sdkParams.put("logLevel", UCLogLevel.DEBUG);
                sdkParams.put("debugMode", FNConfigUC.DEBUG_MODE);
                sdkParams.put("gameParams", gameParamInfo);
                sdkParams.put("pullup_info", mPullupInfo);

                try {
                    UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the Logger and completes the listener at once, without any UCGameSdk call; the
     * SDK's own exit dialog is reached only through showPlatformExitDialog.
     */
    @Override
    public void exit(SsjjFNExitListener listener) {
        // 释放logger资源
        Logger.release();
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
        // The result arrives through events 15 and 16, which call this listener, or as an exit when
        // the SDK can't show its dialog. It must therefore be stored before exit is called.
        this.mExitListener = listener;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No callback is passed here; confirm and cancel reach mExitListener through
                    // the receiver.
                    UCGameSdk.defaultSdk().exit(mActivity, null);
                } catch (AliLackActivityException e) {
                    if (mExitListener != null)
                        mExitListener.onExit();
                } catch (AliNotInitException e) {
                    if (mExitListener != null)
                        mExitListener.onExit();
                }
            }
        });
    }

    /**
     * Records the before-login log point, then starts the SDK login. Success or failure comes back
     * as events 4 and 5. A thrown exception is reported to the user listener at once, with a fixed
     * message, on the UI thread this Runnable runs on.
     */
    @Override
    public void login(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //打点
                SsjjFNLogManager.getInstance().logBeforeLogin();

                mActivity = activity;
                try {
                    UCGameSdk.defaultSdk().login(activity, null);
                } catch (AliNotInitException e) {
                    if (mUserListener != null)
                        mUserListener.onLoginFailed("sdk not init");
                } catch (AliLackActivityException e) {
                    if (mUserListener != null)
                        mUserListener.onLoginFailed("activity is null");
                }
            }
        });

    }

    @Override
    public void logout(final Activity activity) {
        // Stored before the call so the logout events post back to this activity.
        mActivity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success and failure arrive through events 13 and 14, or as an exception when
                    // the SDK can't log out.
                    UCGameSdk.defaultSdk().logout(activity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    if (mUserListener != null)
                        mUserListener.onLogoutException("activity is null");
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                    if (mUserListener != null)
                        mUserListener.onLogoutException("sdk not init");
                }
            }
        });
    }

    /**
     * Must be called before login or logout for their outcomes to be delivered, because every
     * handler null-checks this listener.
     */
    @Override
    public void setUserListener(SsjjFNUserListener listener) {
        mUserListener = listener;
    }

    /**
     * No UC-specific update check; the base class behaviour is kept.
     */
    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        super.checkAndUpdateVersion(activity, listener);
    }


    /**
     * Payment chain: request an order id with a callback ext, request a UC sign for that order,
     * then call UCGameSdk.pay. Failures are reported through the listener parameter with "get
     * order id fail!", "get sign fail!" or "pay fail!". The UCSDK sign response is followed by a
     * UCGameSdk.pay call and no further pay-listener callback in the shown code.
     */
    @Override
    public void pay(final Activity activity, final SsjjFNProduct productInfo, final SsjjFNPayListener listener) {
        mActivity = activity;
        mPayListener = listener;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tags each value with a prefix, e.g. callbackInfo "cb", serverId "9" and uid "u1"
                // give "c__cbs__9u__u1", which is sent as the "callback" field of the order
                // request.
                final String callbackInfo = "c__"+productInfo.callbackInfo +"s__"+productInfo.serverId +"u__"+ productInfo.uid;

                //扩展字段
                JSONObject extObj = new JSONObject();
                try {
                    extObj.put("callback", callbackInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //获取order
                SsjjFNLogManager.getInstance().getOrderId(productInfo, extObj.toString(), new SsjjFNOrderListener() {
                    @Override
                    public void onException(SsjjFNException ex) {
                        Log.d("mFNSDKOrderId", "" + ex.getMessage());
                        FNAdapterUC.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFailed("get order id fail!");
                            }
                        });
                    }

                    @Override
                    public void onCompleted(final Bundle resp) {
                        FNAdapterUC.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //获取完id之后，获取uc的签名
                                //获取参数
                                mFNSDKOrderId = resp.getString("orderId") + "_"+productInfo.uid;
                                // split("_")[0] takes the part before the first underscore, giving
                                // "A100" in the example, as long as the server's order id has no
                                // underscore of its own.
                                final String orderId = mFNSDKOrderId.split("_")[0];//需要截取，获取真实orderId
                                // This inner callbackInfo shadows the order-request one; in the
                                // example, with product callbackInfo "cb", it becomes
                                // "A100_u1SSJJcb" and is sent both to the signer and to the SDK.
                                final String callbackInfo = mFNSDKOrderId + "SSJJ" + productInfo.callbackInfo;
                                final String roleId = productInfo.roleId;
                                final String roleName = productInfo.roleName;
                                final String grade = productInfo.level;
                                final String amount =  productInfo.price ;
                                final String serverId = productInfo.serverId;
                                final String accountId = productInfo.uid;

                                // A modal, non-cancelable dialog covers the sign request and is
                                // dismissed first in the callback, whatever the result code.
                                final ProgressDialog payDialog = ProgressDialog.show(activity, "", "准备支付...", true);
                                payDialog.setCancelable(false);

                                UCSDK.getInstance().getPaySign(activity, roleId, roleName, grade, amount, serverId, orderId, accountId, callbackInfo, new SsjjFNListener() {
                                    @Override
                                    public void onCallback(int code, String info, SsjjFNParams params) {
                                        if (payDialog != null && payDialog.isShowing()) {
                                            payDialog.dismiss();
                                        }

                                        // Code 0 means info holds the sign string; any other code
                                        // ends the payment with "get sign fail!".
                                        if(code == 0){
                                            // 组成SDK所需要的订单资料：
                                            SDKParams sdkParams = new SDKParams();
                                            sdkParams.put("callbackInfo", callbackInfo);
                                            sdkParams.put("serverId", serverId);
                                            sdkParams.put("roleId", roleId);
                                            sdkParams.put("roleName", roleName);
                                            sdkParams.put("grade", grade);
                                            sdkParams.put("notifyUrl", FNConfigUC.notifyUrl);
                                            sdkParams.put("amount", amount);
                                            sdkParams.put("cpOrderId", orderId);
                                            sdkParams.put("accountId",accountId);
                                            // The sign from getPaySign is sent with signType fixed
                                            // to MD5, alongside the same field values that were
                                            // passed to the signer.
                                            sdkParams.put("signType", "MD5");
                                            sdkParams.put("sign",info);

                                            try {
                                                // The SDK can reject the parameters or its state
                                                // with any of three exceptions, and all of them map
                                                // to the same "pay fail!" message.
                                                UCGameSdk.defaultSdk().pay(activity, sdkParams);
                                            } catch (IllegalArgumentException e) {
                                                if (listener != null)
                                                    listener.onFailed("pay fail!");
                                            } catch (AliLackActivityException e) {
                                                if (listener != null)
                                                    listener.onFailed("pay fail!");
                                            } catch (AliNotInitException e) {
                                                if (listener != null)
                                                    listener.onFailed("pay fail!");
                                            }
                                        }else {
                                            if(listener != null)
                                                listener.onFailed("get sign fail!");
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only records the activity for later callbacks; no SDK call is made.
     */
    @Override
    public void showUserCenter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void logLoginFinish(String uid) {
        // Later calls to logSelectServer, logEnterGame, logCreateRole and logRoleLevel send this
        // uid.
        mUid = uid;
        SsjjFNLogManager.getInstance().logLoginFinish(uid);
    }

    @Override
    public void logSelectServer(String serverId, String serverName, String otherInfo) {
        SsjjFNLogManager.getInstance().logSelectServer(serverId, mUid, serverName,otherInfo);
    }

    /**
     * Cached role and server values; the getRoleInfo callbacks read these fields when they fire,
     * not the arguments of the call that started them.
     */
    public String mRoleId = "";
    public String mRoleName = "";
    public String mRoleLevel = "";
    private String mServerId = "";
    private String mServerName = "";

    @Override
    public void logEnterGame(final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName) {

        mRoleId = roleId;
        mRoleName = roleName;
        mRoleLevel = roleLevel;
        mServerId = serverId;
        mServerName = serverName;

        // With server-side submission enabled, the role is handed to RoleHelper2. Otherwise the
        // creation time is fetched through UCSDK and the data goes to UCGameSdk through
        // submitRoleDataToUC.
        if(FNConfigUC.isSubmitRoleInfoByServer) {
            RoleHelper2.sendRoleInfo(mActivity,mUid, mServerId, mServerName, mRoleId);
        } else {
            UCSDK.getInstance().getRoleInfo(mActivity, mUid, mServerId, mRoleId, new UCSDK.RoleInfoListener() {
                @Override
                public void onSucceed(JSONObject object) {
                    try {
                        LogUtil.i("getRoleInfo succ: " + object.toString());
                        // getString throws when creation_time is absent, and then nothing is
                        // submitted. Longer values keep their first ten characters, e.g.
                        // "1234567890123" becomes "1234567890".
                        String roleCtime = object.getString("creation_time");

                        if(roleCtime.length() > 10){
                            roleCtime = roleCtime.substring(0, 10);
                        }

                        submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, roleCtime, "enterGame", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtil.e(error);
                    // Failure still submits, with an empty creation time (submitRoleDataToUC
                    // substitutes the current time in seconds) and a false result in the log
                    // record.
                    FNAdapterUC.this.submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, "", "enterGame", false);
                }
            });
        }
    }

    @Override
    public void logCreateRole(final String roleId, final String roleName, final String serverId, final String serverName) {
        mRoleId = roleId;
        mRoleName = roleName;
        // A new role is assumed to be level 1 unless getRoleInfo returns a level.
        mRoleLevel = "1";
        mServerId = serverId;
        mServerName = serverName;

        SsjjFNLogManager.getInstance().logCreateRole(roleName, mUid, serverId);
        if(FNConfigUC.isSubmitRoleInfoByServer) {
            RoleHelper2.sendRoleInfo(mActivity, mUid, mServerId, mServerName, mRoleId);
        } else {
            UCSDK.getInstance().getRoleInfo(mActivity, mUid, serverId, mRoleId, new UCSDK.RoleInfoListener() {
                @Override
                public void onSucceed(JSONObject object) {

                    try {
                        LogUtil.i("getRoleInfo succ: " + object.toString());
                        String roleCtime = object.getString("creation_time");

                        if(roleCtime.length() > 10){
                            roleCtime = roleCtime.substring(0, 10);
                        }

                        // A level from the lookup replaces the assumed "1" before submitting.
                        if(object.has("level")){
                            mRoleLevel = "" + object.getInt("level");
                        }

                        FNAdapterUC.this.submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, roleCtime, "createRole", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(String error) {
                    try {
                        LogUtil.e(error);
                        // Wrapped in a catch-all so a failure while submitting inside this
                        // callback is only printed.
                        FNAdapterUC.this.submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, "", "createRole", false);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void logRoleLevel(final String roleLevel, final String serverId) {
        // Role name and server name keep whatever the last enterGame or createRole call stored, or
        // empty strings if neither ran.
        mRoleLevel = roleLevel;
        mServerId = serverId;

        SsjjFNLogManager.getInstance().logRoleLevel(roleLevel, mUid, serverId);
        if(FNConfigUC.isSubmitRoleInfoByServer) {
            RoleHelper2.sendRoleInfo(mActivity, mUid, mServerId, mServerName, mRoleId);
        } else {
            UCSDK.getInstance().getRoleInfo(mActivity, mUid, serverId, mRoleId, new UCSDK.RoleInfoListener() {
                @Override
                public void onSucceed(JSONObject object) {
                    try {
                        LogUtil.i("getRoleInfo succ: " + object.toString());
                        String roleCtime = object.getString("creation_time");

                        if(roleCtime.length() > 10){
                            roleCtime = roleCtime.substring(0, 10);
                        }

                        FNAdapterUC.this.submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, roleCtime, "roleLevel", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtil.e(error);
                    FNAdapterUC.this.submitRoleDataToUC(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, "", "roleLevel", false);
                }
            });
        }
    }

    /**
     * Converts level and creation time to long and submits them with the other fields to
     * UCGameSdk. A line describing the attempt is always recorded in Logger, whether or not the
     * call succeeds.
     */
    @Deprecated
    private void submitRoleDataToUC(String roleId, String roleName, String roleLevel, String zoneId,
                                    String zoneName, String roleCTime, String action, boolean result) {

        long parseRoleLevel = 1;

        // Defaults apply when parsing fails: level 1 and the current time in seconds.
        long parseRoleCTime = System.currentTimeMillis() / 1000;

        // Both values are parsed in one try, so a bad level also leaves the default time. For
        // example, level "abc" with time "1234567890" submits level 1 and the current time, while
        // level "5" with time "" submits 5 and the current time.
        try {
            parseRoleLevel = Long.parseLong(roleLevel);
            parseRoleCTime = Long.parseLong(roleCTime);
        } catch (Exception e) {
        }

        // 等级与创建时间为Long型
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", parseRoleLevel);
        sdkParams.put("roleCTime", parseRoleCTime);
        sdkParams.put("zoneId", zoneId);
        sdkParams.put("zoneName", zoneName);

        // 提交失败时记录的结果为false
        boolean submitted = false;
        // submitted takes the caller's result only when submitRoleData returns without an
        // exception; any of the three caught exceptions leaves it false.
        try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, sdkParams);
            submitted = result;
        } catch (AliNotInitException e) {
            LogUtil.e("没初始化");
        } catch (IllegalArgumentException e) {
            LogUtil.e("传入参数错误");
        } catch (AliLackActivityException e) {
            LogUtil.e("activity为空");
        } finally {
            // The record shows the raw level and time strings, not the parsed longs that were
            // sent.
            Logger.record("submit role data in [" + action + "], result is " + submitted
                    + ", data: [ roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" +
                    roleLevel + ", serverId=" + zoneId + ", serverName=" + zoneName +
                    ", roleCTime=" + roleCTime + " ]");
        }

    }
}
