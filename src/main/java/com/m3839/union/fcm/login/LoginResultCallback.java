/*
 * Receives the result of the interactive login. Success closes the policy dialog and reports the
 * code; code 2003 reopens the policy dialog; any other failure is reported as "login failed".
 */
package com.m3839.union.fcm.login;

import core.AuthCallback;
import app.core.UserSession;

public class LoginResultCallback implements AuthCallback {

    public final FcmController controller;

    public LoginResultCallback(FcmController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(boolean success, int code, UserSession session) {
        if (success) {
            if (controller.policyDialog != null) {
                controller.policyDialog.dismissAllowingStateLoss();
            }
            // The listener is called without a null check, so a listener must have been given to
            // initSDK.
            controller.listener.onFcm(code, "login success");
        } else {
            if (2003 == code) {
                // A new dialog is created only when none exists or the old one is no longer added,
                // so repeated 2003 results do not stack dialogs.
                if (controller.policyDialog == null || !controller.policyDialog.isAdded()) {
                    // Needs loginSwitchInfo, which exists only after a code 1000 login-switch
                    // response.
                    controller.policyDialog = PolicyDialog.newInstance(controller.loginSwitchInfo.contentNet);
                    controller.policyDialog.show(controller.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                }
            } else {
                controller.listener.onFcm(code, "login failed");
            }
        }
    }
}
