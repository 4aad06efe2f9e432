/*
 * Starts and stops the minor-protection flow for a host game. checkHolidayThenStart may fetch
 * remote holiday data on a background executor, rebuild the config from it, and then call
 * startFcm. startFcm copies the config into the shared FcmSession singleton, primes PlayTimer and
 * TimeWindowChecker, and stores the fallback password and orientation. It then either enables
 * protection or opens the opt-in dialog. release undoes that state through the same singletons.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.holiday.HolidayData;

import com.m3839.fcm.sdk.internal.ui.HykbFcmDialogActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FCM 模块核心管理类
 * <p>
 * 负责初始化防沉迷系统、获取节假日数据、释放资源
 */
public class FcmManager {

    private FcmManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first touched, giving one lazily
     * built manager without explicit locking.
     */
    public static class InstanceHolder {
        public static final FcmManager INSTANCE = new FcmManager();
    }

    /**
     * 设置 Debug 模式
     */
    public void setDebugEnabled(boolean enabled) {
        Logger.debugEnabled = enabled;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Floats are removed before the timer reset and the stack clear. Callbacks are
        // unregistered last because unregisterCallbacks needs session.activity to reach the
        // Application.
        FcmSession session = FcmSession.InstanceHolder.INSTANCE;
        // 关闭所有悬浮窗
        session.dismissFcmFloat();
        session.dismissTipFloat();
        // 重置计时器
        PlayTimer.getInstance().reset();
        // 清除 Activity 栈
        ActivityStack.getInstance().clear();
        // 注销生命周期回调
        session.unregisterCallbacks();
    }

    /**
     * 检查网络后，决定使用本地节假日规则还是远程规则
     * <p>
     * 逻辑：若配置中 enabled 为 true 或无网络，直接使用用户配置；
     *      否则请求远程节假日数据，成功后用其覆盖配置中的节假日列表
     *
     * @param activity 当前 Activity
     * @param config   用户配置
     * @param callback 结果回调
     */
    public void checkHolidayThenStart(Activity activity, SdkConfig config, ResultCallback callback) {
        // 配置中 enabled 为 true 或无网络时，直接走本地流程
        if (config.enabled || !AppHelper.hasActiveNetwork(activity)) {
            // Reached when config.enabled is set or there is no network. config is read before any
            // null check, so it must be non-null here, unlike in startFcm.
            startFcm(activity, config, callback);
            return;
        }
        // 请求远程节假日数据
        HolidayCallback holidayCallback = new HolidayCallback() {
            @Override
            public void onSuccess(HolidayData data) {
                Logger.info("onSuccess", "data=" + data.toString());
                // Today's date, formatted yyyy-MM-dd, is stored under this key each time a fetch
                // succeeds, before the new config is built.
                PrefsStore.InstanceHolder.INSTANCE.putString(activity, "hkyb_request_holiday_date",
                        new SimpleDateFormat("yyyy-MM-dd").format(
                                new Date(System.currentTimeMillis())));
                // 使用远程数据覆盖配置中的节假日列表
                SdkConfig.Builder builder = new SdkConfig.Builder();
                // The remote holiday list becomes the allow list and the rest list becomes the
                // deny list. The remaining fields are copied from the caller's config.
                builder.allowList = data.holiday;
                builder.denyList = data.rest;
                builder.orientation = config.orientation;
                builder.password = config.getPassword();
                builder.contact = config.contact;
                builder.height = config.height;
                builder.width = config.width;
                builder.endTime = config.endTime;
                builder.startTime = config.startTime;
                builder.content = config.content;
                SdkConfig newConfig = builder.build();
                startFcm(activity, newConfig, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.info("onFailed", "code=" + code + "msg=" + msg);
                // 远程失败则回退到用户配置
                startFcm(activity, config, callback);
            }
        };
        HolidayIndexFetcher fetcher = new HolidayIndexFetcher(activity, holidayCallback);
        // The fetch runs on the executor; its result is posted back to the main thread.
        TaskRunner.executor.execute(fetcher);
    }

    /**
     * 初始化防沉迷系统
     * <p>
     * 流程：
     * 1. 保存配置与回调，初始化计时器
     * 2. 保存默认口令（password 恰为四位时取 password，否则用 "3839"）与模式，并设置时间窗口
     * 3. 若已开启防沉迷，直接启用；否则启动开关引导页
     */
    public final void startFcm(Activity activity, SdkConfig config, ResultCallback callback) {
        FcmSession session = FcmSession.InstanceHolder.INSTANCE;
        // session.activity must be set first, because isFcmOpen and enableFcm below read it as
        // their Context.
        session.activity = activity;
        // A null config leaves every field of the new config at its default.
        SdkConfig fcmConfig = new SdkConfig(new SdkConfig.Builder());
        if (config != null) {
            // 返回值未使用
            config.getHeight();
            fcmConfig.contact = config.getContact();
            fcmConfig.password = config.getPassword();
            fcmConfig.allowList = config.allowList;
            fcmConfig.denyList = config.denyList;
            fcmConfig.endTime = config.endTime;
            fcmConfig.startTime = config.startTime;
            fcmConfig.orientation = config.getOrientation();
            fcmConfig.content = config.getContent();
        }
        // The fresh copy replaces any earlier session config, so a second call discards the
        // previous settings.
        session.config = fcmConfig;
        session.callback = callback;
        // The timer receives the reminder points seeded by FcmSession's constructor: 900, 600 and
        // 300 seconds.
        PlayTimer.getInstance().init(activity, session.reminderSeconds);
        // 默认密码：password 恰为四位时取 password，否则兜底 3839
        final String defaultPwd = TextUtils.isEmpty(session.config.password) || session.config.password.length() != 4 ? "3839" : session.config.password;
        PrefsStore.InstanceHolder.INSTANCE.putString(activity, "hykb_default_password", defaultPwd);
        PrefsStore.InstanceHolder.INSTANCE.putOrientation(activity, session.config.orientation);
        // 设置允许游玩的时间窗口
        TimeWindowChecker.InstanceHolder.INSTANCE.setSchedule(session.config.allowList, session.config.denyList, session.config.getStartTime(), session.config.getEndTime());
        // An empty contact only reports code 1003, and startup continues afterwards.
        if (TextUtils.isEmpty(session.config.getContact()) && session.callback != null) {
            session.callback.handleResult(1003, "contact empty");
        }

        // The open state is read from persisted prefs, so protection enabled in an earlier run
        // skips the dialog.
        if (session.isFcmOpen()) {
            session.enableFcm();
        } else {
            activity.startActivity(new Intent(activity, HykbFcmDialogActivity.class));
        }
    }
}
