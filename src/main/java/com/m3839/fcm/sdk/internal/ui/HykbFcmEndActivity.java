package com.m3839.fcm.sdk.internal.ui;

import android.app.Activity;

/**
 * The end page (play time is over): the password page under its own class, so that FcmSession
 * can tell it apart and close it.
 */
public class HykbFcmEndActivity extends HykbPasswordActivity {

    public static void start(Activity launchActivity, String action, String title, String content, String buttonText,
                             String password) {
        // Passes its own class, so the shared launcher starts this subclass instead of the plain
        // password page.
        start(launchActivity, HykbFcmEndActivity.class, action, title, content, buttonText, password);
    }
}
