/*
 * Static entry point that drives the FCM controller singleton. initSDK stores the activity, config
 * and listener on the controller and checks the network and game id. It persists the game
 * settings, optionally initialises the pay SDK through reflection, then starts the asynchronous
 * login-switch request whose result decides between the login policy flow and teen mode.
 */
package com.m3839.union.fcm;

import app.core.AppHelper;
import app.core.GameInfo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.m3839.union.fcm.login.ControllerCallback;
import com.m3839.union.fcm.login.FcmController;
import com.m3839.union.fcm.login.LoginSwitch;

import java.lang.reflect.InvocationTargetException;

public class UnionFcmSDK {

    public static void setDebug(boolean debug) {
        FcmController.Singleton.INSTANCE.setDebugMode(debug);
    }

    /**
     * A null config is replaced by an empty one, which then fails the game id check with code
     * 10001.
     */
    public static void initSDK(Activity activity, UnionFcmParam config, UnionFcmListener listener) {
        if (config == null) config = new UnionFcmParam.Builder().build();
        FcmController instance = FcmController.Singleton.INSTANCE;
        // The controller fields are set before any check, so the tip dialog and dispatchResult
        // below can use the activity and listener.
        instance.activity = activity;
        instance.config = config;
        instance.listener = listener;

        // Without a network only the tip dialog is shown; the listener gets no result code on this
        // path.
        if (!AppHelper.hasActiveNetwork(activity)) {
            instance.showAntiAddictionTip();
            return;
        }

        if (instance.config != null && TextUtils.isEmpty(instance.config.getGameId())) {
            instance.dispatchResult(10001, "Game ID must be not empty");
            return;
        }

        // Each value is written with commit(), which writes synchronously, so it is stored before
        // the pay SDK and login-switch steps run.
        instance.activity.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).edit().putBoolean("from_fcm", true).commit();
        String gameId = instance.config.getGameId();
        instance.activity.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).edit().putString("gameId", gameId).commit();
        instance.activity.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).edit().putInt("orientation", instance.config.getOrientation()).commit();
        GameInfo.saveGameInfo(instance.activity, instance.config.getGameId(), instance.config.getOrientation());

        // The pay SDK is optional; initialise it only when it is on the classpath
        try {
            Class<?> platformClass = Class.forName("com.m3839.sdk.pay.HykbPlatform");
            // Any reflection failure, including an exception thrown inside doInitForFcm, is
            // swallowed and initialisation continues.
            platformClass.getMethod("doInitForFcm", new Class[]{Activity.class, String.class, int.class})
                    .invoke(null, instance.activity, instance.config.getGameId(), instance.config.getOrientation());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {

        }

        // Runs off the calling thread; the outcome reaches the controller later on the main
        // thread.
        LoginSwitch.requestLoginSwitch(instance.config.getGameId(), new ControllerCallback(instance));
    }

    public static UnionFcmUser getUser() {
        return FcmController.Singleton.INSTANCE.getUser();
    }

    /**
     * Returns true until a successful login-switch response with status 1 sets teen mode to false.
     */
    public static boolean isTeenMode() {
        return FcmController.Singleton.INSTANCE.teenMode;
    }

    public static void releaseSDK() {
        FcmController.Singleton.INSTANCE.release();
    }
}
