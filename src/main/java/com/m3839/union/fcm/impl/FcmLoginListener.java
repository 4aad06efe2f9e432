package com.m3839.union.fcm.impl;

import com.m3839.union.fcm.login.FcmController;

import app.core.SdkEvents;
import app.core.Tagged;
import app.core.UserSession;

/**
 * Listener of AppSession.autoLogin: the verified saved user, or null, goes on through the hub.
 */
public class FcmLoginListener implements Tagged {
    public final FcmController controller;

    public FcmLoginListener(FcmController controller) {
        this.controller = controller;
    }

    public void onLoginResult(UserSession user) {
        // Null is forwarded too, so the hub handles both a found and a missing saved user.
        SdkEvents.EventHolder.INSTANCE.proceed(user);
    }
}
