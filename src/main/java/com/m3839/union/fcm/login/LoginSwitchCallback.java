/*
 * Receives the HTTP result of the login-switch request on the request's thread. It passes valid
 * JSON on to LoginSwitch for parsing and turns empty or broken replies and transport failures into
 * ErrorCallbackRunnable posts.
 */
package com.m3839.union.fcm.login;

import app.core.Logger;
import app.core.RequestCallback;
import app.core.MainHandler;

import android.text.TextUtils;

import org.json.JSONException;

/**
 * Every failure path is posted through MainHandler before the controller is touched, so
 * handleError can show dialogs.
 */
public class LoginSwitchCallback implements RequestCallback{

    public final LoginSwitchRequest owner;

    public LoginSwitchCallback(LoginSwitchRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        Logger.info("Init", "game/init/loginSwitch = " + result);
        try {
            // An empty or null reply is reported as code -1 rather than parsed.
            if (TextUtils.isEmpty(result)) {
                String errorMsg = "服务端异常";
                Logger.info("Init", errorMsg);
                MainHandler.post(new ErrorCallbackRunnable(this, -1, errorMsg));
                return;
            }

            // On this path the main-thread post happens inside parseLoginSwitch.
            LoginSwitch.parseLoginSwitch(result, owner.callback);

        } catch (JSONException e) {
            String errorMsg = e.getMessage();
            Logger.info("Init", errorMsg);
            MainHandler.post(new ErrorCallbackRunnable(this, -1, errorMsg));
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.info("Init", msg);
        MainHandler.post(new ErrorCallbackRunnable(this, code, msg));
    }
}
