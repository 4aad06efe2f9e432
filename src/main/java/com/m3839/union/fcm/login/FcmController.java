/*
 * Singleton that holds the state shared by the FCM flow: the activity, config and listener from
 * initSDK, the last login-switch info and the policy dialog. login() checks for a cached session
 * or a network, then either reports success directly or fetches the game config. Callback classes
 * reach back into these public fields to show dialogs and send result codes to the game listener.
 */
package com.m3839.union.fcm.login;

import app.core.AntiAddictionManager;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.FcmManager;
import app.core.GameInit;
import app.core.InitCallbackHandler;
import app.core.Logger;
import app.core.GameInfo;
import app.core.SdkEvents;
import app.core.UserSession;
import app.dialog.AntiTipDialog;

import android.app.Activity;

import com.m3839.union.fcm.UnionFcmListener;
import com.m3839.union.fcm.UnionFcmParam;
import com.m3839.union.fcm.UnionFcmUser;

public class FcmController {

    /**
     * Holder class whose static field creates the one shared controller when Singleton is first
     * used.
     */
    public static class Singleton {

        public final static FcmController INSTANCE = new FcmController();
    }

    /**
     * The activity, config and listener are set by initSDK and must be set before login or any
     * dialog method runs.
     */
    public Activity activity;
    public UnionFcmParam config;
    public UnionFcmListener listener;

    /**
     * Starts true and stays so unless a successful login-switch response with status 1 clears it.
     */
    public boolean teenMode = true;

    /**
     * Kept so that a successful login can dismiss it, and so that a 2003 login result does not
     * stack a second copy.
     */
    public PolicyDialog policyDialog;
    /**
     * Set only on a code 1000 login-switch response; LoginResultCallback reads its contentNet when
     * it shows the policy dialog again.
     */
    public LoginSwitchInfo loginSwitchInfo;

    /**
     * Returns null when there is no session; otherwise it builds a new user object from the
     * session fields, with null as the last argument.
     */
    public UnionFcmUser getUser() {
        UserSession userSession = AppSession.LoginHolder.INSTANCE.user;
        if (userSession == null) {
            return null;
        }

        return new UnionFcmUser(userSession.userId,
                userSession.nick,
                userSession.token,
                userSession.type,
                null);
    }

    /**
     * The config must be non-null, since its game id is read before the activity null check.
     */
    public void login() {
        GameInfo.env = 1;
        final Activity activity = this.activity;
        final String gameId = config.getGameId();
        final int orientation = config.getOrientation();

        final SdkEvents manager = SdkEvents.EventHolder.INSTANCE;
        final LoginCallback callback = new LoginCallback(this);

        // The event manager gets the activity and callback before the null check, so later SDK
        // events reach this same LoginCallback.
        manager.activity = activity;
        manager.listener = callback;

        if (activity == null) {
            callback.onError(-1000, "activity不能为空");
            return;
        }

        GameInfo.saveGameInfo(activity, gameId, orientation);

        // 没有网络提示
        if (!AppHelper.hasActiveNetwork(activity)) {
            AntiTipDialog dialog = AntiTipDialog.newInstance();
            dialog.show(manager.activity.getFragmentManager(), "com.hykb.sdk:anti.tip");

            callback.onError(1009, "网络异常，请检查网络");
            return;
        }

        // A cached session is reported straight away as success; otherwise GameInit fetches the
        // config and InitCallbackHandler continues the login.
        if (manager.hasCachedLogin()) {
            // 已经有登录态数据，直接回调
            callback.onSuccess(AppSession.LoginHolder.INSTANCE.user);
        } else {
            // 获取配置
            GameInit.init(gameId, new InitCallbackHandler(manager, activity, callback));
        }
    }

    /**
     * Stops event handling, clears the login session and stops the anti-addiction and FCM
     * managers, in that order.
     */
    public void release() {
        SdkEvents.EventHolder.INSTANCE.isRunning.set(false);
        AppSession.LoginHolder.INSTANCE.reset();
        AntiAddictionManager.InstanceHolder.INSTANCE.stopFcm();
        FcmManager.InstanceHolder.INSTANCE.release();
    }

    /**
     * Needs a non-null activity to reach its fragment manager.
     */
    public final void showAntiAddictionTip() {
        AntiTipDialog dialog = AntiTipDialog.newInstance();
        dialog.show(activity.getFragmentManager(), "com.hykb.sdk:anti.tip");
    }

    public final void showConfigError() {
        ConfigErrorDialog dialog = new ConfigErrorDialog();
        dialog.show(activity.getFragmentManager(), "com.fcm.sdk:config.error");
    }

    /**
     * Sets both the local Logger flag and the FCM manager's debug flag, so the two stay in step.
     */
    public void setDebugMode(boolean debug) {
        Logger.debugEnabled = debug;
        FcmManager.InstanceHolder.INSTANCE.setDebugEnabled(debug);
    }

    /**
     * Silently drops the result when no listener is set.
     */
    public void dispatchResult(int code, String desc) {
        if (this.listener != null) {
            this.listener.onFcm(code, desc);
        }
    }
}
