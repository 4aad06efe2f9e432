package com.m3839.union.fcm.login;

import core.FcmResultCallback;

public class ActionCallback implements FcmResultCallback {

    public final FcmController controller;

    public ActionCallback(FcmController controller) {
        this.controller = controller;
    }

    public void handleResult(int code, String msg) {

        // Code 1000 from teen mode is reported to the game as 2005 "Exit Game".
        if (code == 1000) {
            controller.dispatchResult(2005, "Exit Game");
        }  else {
            if (controller.listener != null) {
                controller.listener.onFcm(code, msg);
            }
        }
    }

}
