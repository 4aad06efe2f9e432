package app.core;

import android.app.Activity;

import core.LoginListener;

/**
 * game/init callback of one login: InitResponseTask reads the hub and the activity from it, and
 * errors go to the login listener.
 */
public class InitCallbackHandler implements GameInit.InitCallback {
    public final SdkEvents manager;
    public final Activity context;
    public final LoginListener listener;

    public InitCallbackHandler(SdkEvents manager, Activity context, LoginListener listener) {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Errors go to the listener this handler was built with, not to the hub's current one.
     */
    public void onError(int code, String msg) {
        listener.onError(code, msg);
    }
}
