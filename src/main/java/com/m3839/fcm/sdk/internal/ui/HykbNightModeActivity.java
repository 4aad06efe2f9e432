package com.m3839.fcm.sdk.internal.ui;

import app.core.PrefsStore;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class HykbNightModeActivity extends HykbFcmModeActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before super.onCreate. The parent repeats the same read, so the two stay
        // consistent.
        int orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this, -1);
        setRequestedOrientation(orientation);

        super.onCreate(savedInstanceState);
    }
}
