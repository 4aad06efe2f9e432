/*
 * Mode screen variant that, after the shared setup, calls ActivityStack.finishActivity with its
 * own class when the intent asks to close earlier screens.
 */
package com.m3839.fcm.sdk.internal.ui;

import app.core.ActivityStack;
import app.core.PrefsStore;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 新的防沉迷模式界面
 */
public class HykbFcmNewModeActivity extends HykbFcmModeActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 在 super.onCreate 之前设置屏幕方向
        int orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orientation);
        // closeAllPre is only read from the intent inside super.onCreate, so the check has to come
        // after it.
        super.onCreate(savedInstanceState);

        // 如果需要关闭所有前置的Activity
        if (closeAllPre) {
            ActivityStack.getInstance().finishActivity(HykbFcmNewModeActivity.class);
        }
    }
}
