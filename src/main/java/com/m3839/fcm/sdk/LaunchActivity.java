/*
 * Unity player activity used as an entry point. On create and on each new intent, it starts
 * MainActivity when MainActivity.mainActivity is null and otherwise finishes itself. The latest
 * instance is kept in a static field so exit() can finish it later.
 */
package com.m3839.fcm.sdk;

import core.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class LaunchActivity extends UnityPlayerActivity {

    public static LaunchActivity launchActivity;

    /**
     * Finishes the stored instance, which need not be this one, and clears both static references.
     * It does nothing when no instance is stored.
     */
    public void exit() {
        if (launchActivity != null) {
            launchActivity.finish();
            MainActivity.mainActivity = null;
            launchActivity = null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        launchActivity = this;
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(this, MainActivity.class));
            Log.i("LaunchActivity", "onCreate mainActivity == null");
        } else {
            Log.i("LaunchActivity", "onCreate mainActivity != null");
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(this, MainActivity.class));
            Log.i("LaunchActivity", "mainActivity == null");
        } else {
            Log.i("LaunchActivity", "mainActivity != null");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
