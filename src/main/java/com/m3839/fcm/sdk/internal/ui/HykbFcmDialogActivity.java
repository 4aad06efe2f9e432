/*
 * Full-screen youth mode notice that picks a landscape or portrait layout from
 * GameInfo.orientation, fills its three text views and hands taps to listeners built with this
 * activity. On API 26 it detects translucent or floating windows by reflection. For those windows
 * it clears the requested orientation in onCreate and ignores later setRequestedOrientation calls,
 * because that release rejects a fixed orientation on such activities.
 */
package com.m3839.fcm.sdk.internal.ui;

import core.FcmTipClickListener;
import core.KnowClickListener;
import app.core.GameInfo;
import app.core.ViewFinder;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 防沉迷弹窗界面
 */
public class HykbFcmDialogActivity extends HykbBaseActivity {
    public TextView tvContent;
    public TextView tvFcm;
    public TextView tvKnow;

    /**
     * Reads the theme's internal Window attributes by reflection and passes them to the hidden
     * ActivityInfo.isTranslucentOrFloating check. Any reflective failure is printed and reported
     * as false, so the API 26 paths then behave as for an opaque window.
     */
    public final boolean isWindowTranslucent() {
        boolean isTranslucent = false;
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            Field window = styleable.getField("Window");
            TypedArray typedArray = obtainStyledAttributes((int[]) window.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            isTranslucent = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android 8.0 上透明或浮动窗口的Activity，在onCreate之前将方向重置为未指定
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
            try {
                // 通过反射修改 Activity 的 mActivityInfo 中的方向
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo info = (ActivityInfo) field.get(this);
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);

        // 根据方向加载不同布局
        int orientation = GameInfo.orientation;
        // Only SCREEN_ORIENTATION_LANDSCAPE selects the landscape layout; portrait, unspecified
        // and every other value fall back to the portrait one.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            setContentView(getResources().getIdentifier("hykb_activity_fcm_dialog_land", "layout", getPackageName()));
        } else {
            // 竖屏
            setContentView(getResources().getIdentifier("hykb_activity_fcm_dialog", "layout", getPackageName()));
        }

        // 初始化视图组件
        tvContent = ViewFinder.findViewByName(this, getResources(), "tv_content", "id");
        tvFcm = ViewFinder.findViewByName(this, getResources(), "tv_fcm", "id");
        tvKnow = ViewFinder.findViewByName(this, getResources(), "tv_know", "id");

        // 设置文本内容
        String text = "为呵护未成年人健康成长，游戏内特别推出青少年模式，该模式下仅周五、周六、周日及法定节假日20:00-21:00可以进入游戏，" +
                "请监护人主动选择，并设置监护密码。";
        tvContent.setText(text);
        tvFcm.setText("进入青少年模式（监护人选择）>");
        tvKnow.setText("我知道了");

        // 设置点击事件监听器
        tvFcm.setOnClickListener(new FcmTipClickListener(this));
        tvKnow.setOnClickListener(new KnowClickListener(this));
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 上透明或浮动窗口的Activity不设置方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
            // The request is dropped silently, so the activity keeps the orientation left in
            // mActivityInfo.
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽所有按键
        event.getKeyCode();
        // Every key, back included, is reported as unhandled without calling super.onKeyDown, so
        // the activity's default key handling is skipped.
        return false;
    }
}
