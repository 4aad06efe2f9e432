package com.m3839.fcm.sdk.internal.ui;

import app.core.ActivityStack;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Base of the teen-mode pages: keeps each page in ActivityStack while it lives.
 */
public class HykbBaseActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy. Every add in onCreate must be matched here, or finished
        // pages stay in the stack.
        ActivityStack.getInstance().activities.remove(this);
        super.onDestroy();
    }
}
