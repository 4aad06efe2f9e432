/*
 * Maps login-switch errors to dialogs: code 1101 shows the config error dialog, and every other
 * code shows the anti-addiction tip.
 */
package com.m3839.union.fcm.login;

public class ControllerCallback implements LoginSwitch.ResultCallback {

    public final FcmController controller;

    public ControllerCallback(FcmController controller) {
        this.controller = controller;
    }

    public void handleError(int code, String msg) {
        if (1101 == code) {
            controller.showConfigError();
        } else {
            controller.showAntiAddictionTip();
        }
    }

}
