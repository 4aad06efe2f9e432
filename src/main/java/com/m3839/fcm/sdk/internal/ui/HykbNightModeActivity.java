/*
 * Mode screen variant that sets the saved orientation before delegating. The parent repeats the
 * same call, and all state and texts come from the parent's onCreate.
 */
package com.m3839.fcm.sdk.internal.ui;

import app.core.PrefsStore;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class HykbNightModeActivity extends HykbFcmModeActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        int orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orientation);

        super.onCreate(savedInstanceState);
    }
}
