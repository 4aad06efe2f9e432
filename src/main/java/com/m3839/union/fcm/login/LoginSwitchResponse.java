/*
 * Runs on the main thread to act on a parsed login-switch reply. Non-1000 codes go to the
 * controller callback's error handling. On code 1000 it stores the info on the controller, then
 * chooses between the login policy flow, for status 1, and the teen-mode flow, for every other
 * status.
 */
package com.m3839.union.fcm.login;

import app.core.AppHelper;
import app.core.FcmManager;
import app.core.Logger;
import app.core.SdkConfig;

import org.json.JSONObject;

public final class LoginSwitchResponse implements Runnable {

    public final JSONObject json;
    public final int code;
    public final LoginSwitch.ResultCallback callback;
    public final String message;

    public LoginSwitchResponse(JSONObject json,  int code, LoginSwitch.ResultCallback callback, String message) {
        this.json = json;
        this.code = code;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        LoginSwitchInfo loginSwitchInfo = null;
        // Without a data object the info falls back to status 0, so a code 1000 reply with no data
        // takes the teen-mode branch.
        if (json == null) {
            loginSwitchInfo = new LoginSwitchInfo();
        } else {
            int status = json.optInt("status");
            String contentGame = json.optString("content");
            int expireDays = json.optInt("validity");
            String contentNet = json.optString("contentNet");
            loginSwitchInfo = new LoginSwitchInfo(status,
                    contentGame,
                    contentNet,
                    expireDays);
        }

        // Any code other than 1000 is handled as an error and the parsed data is ignored.
        if (code != 1000) {
            if (callback != null) {
                ((ControllerCallback) callback).handleError(code, message);
            }
            return;
        }

        if (callback != null) {
            FcmController controller = ((ControllerCallback) callback).controller;
            // Stored before branching so LoginResultCallback can later reopen the policy dialog
            // with the same contentNet.
            controller.loginSwitchInfo = loginSwitchInfo;
            int status = loginSwitchInfo.status;
            String content = loginSwitchInfo.content;
            String contentNet = loginSwitchInfo.getContentNet();
            // Status 1 leads to login or the policy dialog; any other status starts teen mode.
            if (status == 1) {
                if (controller.loginSwitchInfo.getValidity() > 0) {
                    // validity is in days, the stored first time in seconds
                    long firstTime = AppHelper.getFirstTime(controller.activity);
                    // With validity 7 and a stored first time of 1,000,000 seconds, the expiry is
                    // 7 × 86400 + 1,000,000 = 1,604,800 seconds, which is compared below as
                    // 1,604,800,000 ms.
                    long expireTime = controller.loginSwitchInfo.getValidity() * 86400L + firstTime;
                    long currentTimeMillis = System.currentTimeMillis();
                    // split takes a regex, so the pipe is escaped; an empty state string still
                    // yields one empty element.
                    String[] info = AppHelper.getLoginState(controller.activity).split("\\|");
                    Logger.debug("m3839",
                            "info = " + info + ", expireTime = " + expireTime + ",currentTime = " + currentTimeMillis
                            + ", firstTime = " + firstTime);
                    // The saved login is used only when a first time is stored and the current
                    // time lies strictly between it and the expiry, both scaled to milliseconds.
                    if (firstTime > 0L && expireTime * 1000L > currentTimeMillis && firstTime * 1000L < currentTimeMillis) {
                        if (info.length > 0) {
                            String key = info[0];
                            // The preference read under the first state field decides the path:
                            // any value other than 3, including a missing key, logs in directly,
                            // and 3 shows the policy dialog instead.
                            if (controller.activity.getSharedPreferences(AppHelper.getPrefsName(), 0).getInt(key, 0) != 3) {
                                controller.login();
                            } else {
                                controller.policyDialog = PolicyDialog.newInstance(contentNet);
                                controller.policyDialog.show(controller.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                            }
                        } else {
                            controller.policyDialog = PolicyDialog.newInstance(contentNet);
                            controller.policyDialog.show(controller.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                        }
                    } else {
                        // Outside the validity window, stored login info is cleared before the
                        // policy dialog is shown.
                        AppHelper.clearLoginInfo(controller.activity);
                        controller.policyDialog = PolicyDialog.newInstance(contentNet);
                        controller.policyDialog.show(controller.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                    }
                } else {
                    // A validity of 0 or less shows the policy dialog every time, without checking
                    // stored state.
                    controller.policyDialog = PolicyDialog.newInstance(contentNet);
                    controller.policyDialog.show(controller.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                }
                // Teen mode is cleared only after login or the dialog has been started.
                controller.teenMode = false;
            } else {
                // The teen-mode config uses the game's orientation, the password after its "3839"
                // fallback, the contact and the teen-mode text from the reply.
                controller.teenMode = true;
                SdkConfig teenModeConfig = new SdkConfig.Builder()
                        .setOrientation(controller.config.getOrientation())
                        .setPassword(controller.config.getDefaultPassword())
                        .setContact(controller.config.getContact())
                        .setContent(content)
                        .build();
                // Results of the teen-mode flow come back through ActionCallback.
                FcmManager.InstanceHolder.INSTANCE.checkHolidayThenStart(controller.activity, teenModeConfig, new ActionCallback(controller));
            }
        }
    }
}
