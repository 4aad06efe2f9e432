/*
 * Forwards results from the teen-mode flow to the game: code 1000 becomes a 2005 "Exit Game"
 * result, and any other code is passed on unchanged when a listener is set.
 */
package com.m3839.union.fcm.login;

import app.core.ResultCallback;

public class ActionCallback implements ResultCallback {

    public final FcmController controller;

    public ActionCallback(FcmController controller) {
        this.controller = controller;
    }

    public void handleResult(int code, String msg) {

        if (code == 1000) {
            controller.dispatchResult(2005, "Exit Game");
        }  else {
            if (controller.listener != null) {
                controller.listener.onFcm(code, msg);
            }
        }
    }

}
