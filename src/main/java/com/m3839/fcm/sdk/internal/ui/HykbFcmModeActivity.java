/*
 * Shows the youth mode screen in one of three states chosen from intent flags: mode on, mode off,
 * or the night-time lock. onCreate reads the saved orientation and the flags into fields, then
 * sets texts, visibility and layout for that state. The static helpers expose finishMode and two
 * of the flags to code outside the class. When nightMode is set, the close button is hidden and
 * back is blocked.
 */
package com.m3839.fcm.sdk.internal.ui;

import app.core.AppHelper;
import app.core.FcmCloseClickListener;
import app.core.FcmSession;
import core.ModeCloseClickListener;
import core.OpenFcmClickListener;
import app.core.PrefsStore;
import app.core.ViewFinder;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 防沉迷模式界面，用于显示和管理青少年模式
 */
public class HykbFcmModeActivity extends HykbBaseActivity {
    public ImageView btnClose;
    public TextView tvTitle;
    public TextView tvContent;
    public TextView tvOpenFcm;
    public TextView tvCloseFcm;
    public int orientation;
    /**
     * These flags are filled from intent extras in onCreate, and each defaults to false when
     * absent. Subclasses read closeAllPre after super.onCreate.
     */
    public boolean fcmIsOpen;
    public boolean nightMode;
    public boolean fcmNew;
    public boolean closeAllPre;

    /**
     * Finishes first, then shows the remaining time only when the screen was opened with
     * key_fcm_new. Clearing fcmNew stops a second call, for example back followed by a button,
     * from showing it again.
     */
    public final void finishMode() {
        finish();
        if (fcmNew) {
            FcmSession.InstanceHolder.INSTANCE.showRemainingTime();
            fcmNew = false;
        }
    }

    /**
     * Acts only in landscape, where it sets the content margins to 80, 36 and 80 dp on left, top
     * and right and 0 at the bottom. The cast requires tv_content to sit in a LinearLayout.
     */
    public void adjustLandscapeMargins() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
            layoutParams.setMargins(
                    AppHelper.dpToPx(this, 80),
                    AppHelper.dpToPx(this, 36),
                    AppHelper.dpToPx(this, 80),
                    0
            );
            tvContent.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 在 super.onCreate 之前设置屏幕方向
        orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orientation);
        super.onCreate(savedInstanceState);

        // 根据方向设置不同的布局
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("hykb_activity_fcm_mode_land", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("hykb_activity_fcm_mode", "layout", getPackageName()));
        }

        // 从 Intent 中获取数据
        fcmIsOpen = getIntent().getBooleanExtra("key_fcm_is_open", false);
        nightMode = getIntent().getBooleanExtra("key_is_night_mode", false);
        fcmNew = getIntent().getBooleanExtra("key_fcm_new", false);
        closeAllPre = getIntent().getBooleanExtra("key_fcm_close_all_pre", false);

        // 初始化视图组件
        btnClose = ViewFinder.findViewByName(this, getResources(), "btn_close", "id");
        tvTitle = ViewFinder.findViewByName(this, getResources(), "tv_title", "id");
        tvContent = ViewFinder.findViewByName(this, getResources(), "tv_content", "id");
        tvOpenFcm = ViewFinder.findViewByName(this, getResources(), "tv_open_fcm", "id");
        tvCloseFcm = ViewFinder.findViewByName(this, getResources(), "tv_close_fcm", "id");

        // Open and not night gives the open state, and not open gives the off state whatever
        // nightMode is. Only open and night reach the night reminder. For example, fcmIsOpen=false
        // with nightMode=true shows the off texts but still hides the close button and blocks
        // back.
        if (fcmIsOpen && !nightMode) {
            // 青少年模式开启状态
            tvTitle.setText("青少年模式开启");
            adjustLandscapeMargins();
            String content = "开启青少年模式后，将自动开启时间锁，时间锁为周五、周六、周日及法定节假日20:00-21:00可以进入游戏，其余时间无法进入游戏。";
            tvContent.setText(content);
            tvOpenFcm.setText("修改密码");
            tvCloseFcm.setText("关闭青少年模式");
            tvCloseFcm.setVisibility(View.VISIBLE);
        } else if (!fcmIsOpen) {
            // 青少年模式未开启状态
            tvTitle.setText("青少年模式");
            String content = "为呵护未成年人健康成长，游戏内特别推出青少年模式，该模式下可限制游戏时长等，请监护人主动选择，并设置监护密码。\n\n" +
                    "开启青少年模式后，将自动开启时间锁，时间锁为周五、周六、周日及法定节假日20:00-21:00可以进入游戏，其余时间无法进入游戏。\n\n" +
                    "开启青少年模式，需先设置独立密码，如忘记密码可通过申诉重置密码。";
            tvContent.setText(content);
            // In landscape the open button gets new params of 224 by 40 dp, centred with no
            // weight, which replace any size from the layout.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        AppHelper.dpToPx(this, 224),
                        AppHelper.dpToPx(this, 40));
                params.gravity = Gravity.CENTER;
                params.weight = 0;
                tvOpenFcm.setLayoutParams(params);
            }
            tvOpenFcm.setText("开启青少年模式");
            tvCloseFcm.setVisibility(View.GONE);
        } else {
            // 夜间模式
            adjustLandscapeMargins();
            tvTitle.setText("夜间模式提醒");
            String content = "为呵护青少年健康成长，在青少年模式下，晚上%1$s时至次日早上%2$s时，无法进入游戏。";
            // The first placeholder takes getEndTime and the second takes getStartTime, so the end
            // time is shown as the evening hour and the start time as the morning hour.
            content = String.format(content, FcmSession.InstanceHolder.INSTANCE.getEndTime(),
                    FcmSession.InstanceHolder.INSTANCE.getStartTime());
            tvContent.setText(content);
            tvOpenFcm.setText("退出游戏");
            tvCloseFcm.setText("关闭青少年模式");
            tvCloseFcm.setVisibility(View.VISIBLE);
        }

        if (nightMode) {
            // 夜间模式隐藏关闭按钮
            btnClose.setVisibility(View.GONE);
        } else {
            // 非夜间模式显示关闭按钮
            btnClose.setVisibility(View.VISIBLE);
        }

        // 设置点击事件监听器
        btnClose.setOnClickListener(new ModeCloseClickListener(this));
        tvOpenFcm.setOnClickListener(new OpenFcmClickListener(this));
        tvCloseFcm.setOnClickListener(new FcmCloseClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 夜间模式下屏蔽返回键
        boolean blockBack = nightMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        // Back is swallowed only in night mode. Other keys, and back outside night mode, go to the
        // default handling.
        return blockBack ? false : super.onKeyDown(keyCode, event);
    }

    /**
     * These static helpers let code holding an instance call finishMode and read the two flags.
     */
    public static void finishActivity(HykbFcmModeActivity hykbFcmModeActivity) {
        hykbFcmModeActivity.finishMode();
    }

    public static boolean isFcmOpen(HykbFcmModeActivity hykbFcmModeActivity) {
        return hykbFcmModeActivity.fcmIsOpen;
    }

    public static boolean isNightMode(HykbFcmModeActivity hykbFcmModeActivity) {
        return hykbFcmModeActivity.nightMode;
    }

    @Override
    public void onBackPressed() {
        // Back closes through finishMode rather than finish alone, so a pending remaining-time
        // display still happens.
        finishMode();
    }
}
