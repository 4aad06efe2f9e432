package app.core;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import core.LoginListener;

/**
 * Login-flow hub reached through EventHolder.INSTANCE: the activity and listener of the current
 * login, the game/init config, and the events the SDK dialogs send to the listener.
 */
public class SdkEvents {
    public Activity activity;
    public LoginListener listener;
    public GameInitInfo config;
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean isRunning = new AtomicBoolean(false);

    public static class EventHolder {
        public static final SdkEvents INSTANCE = new SdkEvents();
    }

    public boolean hasCachedLogin() {
        // A cached login means AppSession's holder has a user.
        return AppSession.LoginHolder.INSTANCE.user != null;
    }

    /**
     * Hands a logged-in user to the listener; null leads on to the interactive login.
     */
    public void proceed(UserSession user) {
        listener.onSuccess(user);
    }

    /**
     * Sends an event code to the listener; dropped when no login has set one yet.
     */
    public void report(int code, String msg) {
        // listener is null until a login sets it.
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * Switch account: 2006 restarts the login.
     */
    public void switchAccount() {
        // Goes through report, so it is dropped when no listener is set.
        report(2006, "切换账号");
    }

    /**
     * Runs game/init again for the saved game.
     */
    public void retry() {
        // A new handler is built with the current activity and listener, so its errors reach this
        // login.
        GameInit.init(GameInfo.appId, new InitCallbackHandler(this, activity, listener));
    }
}
