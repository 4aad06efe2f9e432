package com.m3839.fcm.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * The end page (play time is over): the password page under its own class, so that FcmSession
 * can tell it apart and close it.
 */
public class HykbFcmEndActivity extends HykbPasswordActivity {

    public static void start(Activity launchActivity, String action, String title, String content, String buttonText,
                             String password) {
        Intent intent = new Intent(launchActivity, HykbFcmEndActivity.class);
        intent.putExtra("key_action", action);
        intent.putExtra("key_title", title);
        intent.putExtra("key_content", content);
        intent.putExtra("key_button_text", buttonText);
        intent.putExtra("key_password", password);
        launchActivity.startActivity(intent);
    }
}
