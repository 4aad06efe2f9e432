/*
 * Handles login outcomes from the SDK event manager. A null session starts the interactive login,
 * a real session reports code 100 and closes any policy dialog, and error codes are mapped before
 * they reach the game listener.
 */
package com.m3839.union.fcm.login;

import app.core.AppSession;
import core.LoginListener;
import app.core.UserSession;

public class LoginCallback implements LoginListener {

    public final FcmController controller;

    public LoginCallback(FcmController controller) {
        this.controller = controller;
    }

    /**
     * A null session means no login yet, so the interactive login starts with LoginResultCallback
     * handling its result.
     */
    public void onSuccess(UserSession userSession) {
        if (userSession == null) {
            AppSession.LoginHolder.INSTANCE.startLogin(controller.activity, new LoginResultCallback(controller));
        } else {
            controller.dispatchResult(100, "Login Success");
            if (controller.policyDialog != null) {
                controller.policyDialog.dismissAllowingStateLoss();
            }
        }
    }

    public void onError(int code, String msg) {
        // Codes 1102 and 2005 both become a 2005 "Exit Game" result; 2006 restarts the interactive
        // login; any other code is forwarded unchanged when a listener is set.
        if (1102 == code || 2005 == code) {
            controller.dispatchResult(2005, "Exit Game");
        } else if (2006 == code) {
            AppSession.LoginHolder.INSTANCE.startLogin(controller.activity, new LoginResultCallback(controller));
        } else {
            if (controller.listener != null) {
                controller.listener.onFcm(code, msg);
            }
        }
    }

}
