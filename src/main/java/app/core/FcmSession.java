/*
 * Holds the shared runtime state of the protection flow in one singleton: the current Activity,
 * the config, the result callback and the two floating windows. PlayTimer calls back into
 * onRemainingTime. Lifecycle callbacks pause and resume that timer as the app moves between
 * background and foreground. TimeWindowChecker decides whether floats may appear or the end screen
 * must be shown. enableFcm must run after activity and config are set, since it registers
 * callbacks on the activity's Application and reads config.content.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.m3839.fcm.sdk.internal.ui.HykbContactActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmEndActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmNewModeActivity;
import com.m3839.fcm.sdk.internal.ui.HykbNightModeActivity;
import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * FCM 会话管理类 —— 防沉迷系统的核心单例
 * <p>
 * 负责：
 * 1. 管理 Activity 生命周期，追踪前后台切换
 * 2. 控制提示悬浮窗与小模式悬浮窗（FloatWindow）的创建、显示与隐藏
 * 3. 密码校验
 * 4. 剩余游戏时长提醒
 * 5. 夜间模式强制结束弹窗
 */
public class FcmSession implements PlayTimer.TimerCallback {

    private FcmSession() {
        // Registers this session as the timer's listener as soon as the singleton is built, so
        // onRemainingTime receives the timer's callbacks.
        PlayTimer.getInstance().listener = this;
        // Reminder points are kept in seconds in descending order, and startFcm hands this list to
        // PlayTimer.init.
        reminderSeconds.add(900);
        reminderSeconds.add(600);
        reminderSeconds.add(300);
    }

    /** 所在 Activity（用于创建悬浮窗和跳转） */
    public Activity activity;

    /** 结果回调 */
    public ResultCallback callback;
    /** 配置对象，保存从宿主传来的防沉迷参数 */
    public SdkConfig config;

    /**
     * Substitutes a default-built config when none was set, so getContact, getStartTime and
     * getEndTime never see null.
     */
    public final SdkConfig getConfig() {
        if (config == null) {
            config = new SdkConfig(new SdkConfig.Builder());
        }
        return config;
    }

    /** 悬浮提示框（显示剩余时间等） */
    public FloatWindow tipWindow;
    /** 悬浮状态框（显示"青少年模式"标识，点击进入设置） */
    public FloatWindow fcmWindow;
    /** 当前是否处于后台 */
    public boolean inBackground;
    /** 游戏剩余时间提醒点（秒）：15、10、5 分钟 */
    public List<Integer> reminderSeconds = new ArrayList<>();

    /**
     * Activity 生命周期回调
     * <p>
     * 核心作用：
     * 1. 在 Resumed 时更新 activity 引用，确保悬浮窗能绑定到最新 Activity
     * 2. 在 Started（从后台切回）时，若密码未授权则恢复计时
     * 3. 在 Stopped（切到后台）时暂停计时
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
            Logger.info("m3839", "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.info("m3839", "onActivityStarted");
            // 从后台切回前台时，检查密码授权状态
            if (inBackground) {
                // Returning from background resumes the timer only when no password was recorded
                // for today. Otherwise the timer stays paused, as onActivityStopped left it.
                boolean hadPassword = FcmSession.InstanceHolder.INSTANCE.checkPassword();
                if (!hadPassword) {
                    // 未授权：立即恢复计时
                    PlayTimer.getInstance().setPaused(false);
                }
                // 已授权：保持暂停
                inBackground = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.info("m3839", "onActivityResumed");
            // 跳过防沉迷自身页面的 Activity 切换监控
            boolean skip = HykbContactActivity.class.equals(activity.getClass())
                    || HykbFcmModeActivity.class.equals(activity.getClass())
                    || HykbNightModeActivity.class.equals(activity.getClass())
                    || HykbFcmEndActivity.class.equals(activity.getClass())
                    || HykbPasswordActivity.class.equals(activity.getClass())
                    || HykbFcmNewModeActivity.class.equals(activity.getClass());
            // The SDK's own pages and the already-tracked activity are ignored, so
            // session.activity keeps pointing at the host activity that floats and screen launches
            // use.
            if (skip || FcmSession.InstanceHolder.INSTANCE.activity.equals(activity)) {
                Logger.info("m3839", "onActivityResumed2");
            } else {
                // 更新当前 Activity 引用
                FcmSession.InstanceHolder.INSTANCE.activity = activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.info("m3839", "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.info("m3839", "onActivityStopped");
            // The timer pauses only when the whole app has gone to background, so moving between
            // the app's own activities does not stop it.
            if (AppHelper.isAppInBackground(activity)) {
                inBackground = true;
                PlayTimer.getInstance().setPaused(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.info("m3839", "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.info("m3839", "onActivityDestroyed");
        }
    };

    /**
     * Sets the flag and the timer together, without the password check that onActivityStarted
     * applies on return.
     */
    public void setInBackground(boolean isBack) {
        Logger.info("m3839", "isBack = " + isBack);
        this.inBackground = isBack;
        PlayTimer.getInstance().setPaused(isBack);
    }

    /** 将结果码与消息通知给回调 */
    public void notifyResult(int state, String msg) {
        // With a null callback, results are dropped.
        if (callback != null) {
            callback.handleResult(state, msg);
        }
    }

    @Override
    public void onRemainingTime(Integer second) {
        // Integer division truncates: 599 seconds shows 9 minutes, and 59 seconds shows 0.
        showTipFloat(String.format("今日剩余游戏时长：%s分钟", second / 60L));
    }

    public String getContact() {
        return getConfig().contact;
    }

    /**
     * 显示顶部提示悬浮窗
     * <p>
     * 使用场景：剩余时间提示等
     */
    public void showTipFloat(String message) {
        // Nothing is shown unless protection is persisted as open and the current time is inside
        // the allowed window.
        boolean canPlay = TimeWindowChecker.InstanceHolder.INSTANCE.isWithinTimeWindow();
        if (!(isFcmOpen() && canPlay)) {
            return;
        }

        // On the reuse path, only the text and the cancel listener change before the float is
        // shown again.
        if (tipWindow != null) {
            tipWindow.setText(AppHelper.getIdResId(activity, "tv_tip"), message);
            // When the tip float closes, the status float is brought back, so the two floats take
            // turns on screen.
            tipWindow.cancelListener = new CancelListener() {
                @Override
                public void onCancel() {
                    Logger.info("m3838", "自动关闭悬浮球");
                    tipWindow = null;
                    // 提示框关闭后，重新展示小模式悬浮窗
                    showFcmFloat();
                }
            };
            tipWindow.show();
        } else {
            // The layout and the tv_tip and iv_close view ids are resolved by name through
            // AppHelper at runtime.
            int fcmLayoutResId = AppHelper.getLayoutResId(activity, "hykb_float_count_down");
            FloatWindow hykbFloatCountDownView = new FloatWindow(activity);
            // Auto-dismiss delay for the new tip float, in milliseconds.
            hykbFloatCountDownView.duration = 3000;
            if (hykbFloatCountDownView.shown) {
                // 已显示时按新时长重新安排自动关闭
                FloatWindow.handler.removeCallbacksAndMessages(hykbFloatCountDownView);
                hykbFloatCountDownView.postDelayed(
                        new AutoDismissTask(hykbFloatCountDownView, hykbFloatCountDownView.cancelListener),
                        hykbFloatCountDownView.duration);
            }
            hykbFloatCountDownView.cancelListener = new CancelListener() {
                @Override
                public void onCancel() {
                    Logger.info("m3838", "自动关闭悬浮球");
                    tipWindow = null;
                    showFcmFloat();
                }
            };
            FloatWindow floatWindow = hykbFloatCountDownView.inflate(fcmLayoutResId);
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // x is minus half the screen width and y is minus a quarter of the screen height. On a
            // 1080 by 2340 screen that gives -540 and -585.
            floatWindow.layoutParams.x = -point.x / 2;
            if (floatWindow.shown) {
                floatWindow.updateLayout();
            }
            floatWindow.layoutParams.y = -AppHelper.getScreenHeight(activity) / 4;
            if (floatWindow.shown) {
                floatWindow.updateLayout();
            }
            this.tipWindow = floatWindow
                    .setText(AppHelper.getIdResId(activity, "tv_tip"), message)
                    .setClickListener(AppHelper.getIdResId(activity, "iv_close"),
                            (ClickListener<ImageView>) (window, view) -> {
                                // The close button mirrors auto-dismiss: it clears tipWindow and
                                // restores the status float.
                                window.dismiss();
                                tipWindow = null;
                                showFcmFloat();
                            })
                    .show();
        }
    }

    /**
     * 显示"青少年模式"状态悬浮窗（点击进入设置页面）
     */
    public void showFcmFloat() {
        boolean canPlay = TimeWindowChecker.InstanceHolder.INSTANCE.isWithinTimeWindow();
        if (!(isFcmOpen() && canPlay)) {
            Logger.debug("showTipFloat", "canPlay = " + canPlay + "; hadFcmOpen = " + isFcmOpen());
            return;
        }
        // There are three cases. A float that is already shown only refreshes its layout. An
        // existing hidden float gets its title reset and is shown. Otherwise a new float is built.
        if (fcmWindow != null && fcmWindow.shown) {
            fcmWindow.updateLayout();
            Logger.debug("showTipFloat", "++++++++++++update = ");
        } else if (fcmWindow != null) {
            fcmWindow.setText(AppHelper.getIdResId(activity, "tv_title"), "青少年模式");
            fcmWindow.show();
            Logger.debug("showTipFloat", "++++++++++++show = ");
        } else {
            FloatWindow fcmFloatView = new FloatWindow(activity);
            // The new float's y offset is the negative screen height plus 18 dp converted to
            // pixels.
            fcmFloatView.layoutParams.y =
                    -AppHelper.getScreenHeight(activity) + AppHelper.dpToPx(activity, 18.0F);
            if (fcmFloatView.shown) {
                fcmFloatView.updateLayout();
            }
            int fcmLayoutResId = AppHelper.getLayoutResId(activity, "hykb_float_fcm");
            FloatWindow floatWindow = fcmFloatView.inflate(fcmLayoutResId);
            this.fcmWindow = floatWindow
                    .setText(AppHelper.getIdResId(activity, "tv_title"), "青少年模式")
                    .setClickListener(AppHelper.getIdResId(activity, "ll_fcm"),
                            (ClickListener<LinearLayout>) (window, view) -> {
                                Intent intent = new Intent(activity, HykbFcmModeActivity.class);
                                intent.putExtra("key_fcm_is_open", true);
                                activity.startActivity(intent);
                            })
                    .show();
        }
    }

    /**
     * 启用防沉迷系统
     */
    public void enableFcm() {
        // 注册生命周期监控
        if (activity != null) {
            // Registering on the Application lets the lifecycle callbacks see every activity of
            // the app, not only this one.
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // 持久化开启状态
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(activity, true);
        TimeWindowChecker timeWindow = TimeWindowChecker.InstanceHolder.INSTANCE;
        boolean restDay = timeWindow.isRestDay();
        // The tip path needs both conditions. Otherwise the end screen opens with config.content
        // or the built-in rules text. config is read directly here, not through getConfig, so it
        // must already be set.
        if (timeWindow.isWithinTimeWindow() && restDay) {
            // 在允许游玩时间内：显示剩余时间提示
            long remainingTime = timeWindow.secondsUntilEnd();
            // Under a minute rounds up to 1. Otherwise minutes truncate, so 3599 seconds gives 59.
            showTipFloat(String.format("今日剩余游戏时长：%s分钟", remainingTime < 60 ? 1 : (int) (remainingTime / 60)));
        } else {
            // 不可游玩时：弹框提示游玩规则
            String extra = config.content;
            if (TextUtils.isEmpty(extra)) {
                extra = "根据青少年模式规则，仅周五、周六、周日及法定节假日20:00-21:00可以进入游戏，其余时间无法进入游戏。今日无法继续使用，"
                        + "或由监护人关闭青少年模式后继续使用，合理安排使用时间。";
            }
            String title = "青少年模式提醒";
            HykbFcmEndActivity.start(activity,
                    "continue_fcm",
                    title,
                    extra,
                    "立即关闭",
                    ""
            );
        }

        // 启动计时器
        PlayTimer.getInstance().start(30);
        // Reports code 1002 to say protection was opened.
        notifyResult(1002, "open fcm");
    }

    /**
     * 注销 Activity 生命周期回调
     */
    public final void unregisterCallbacks() {
        // With a null activity, nothing is unregistered.
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public boolean isFcmOpen() {
        // Reads the persisted flag with false as the default, using session.activity as the
        // Context.
        return PrefsStore.InstanceHolder.INSTANCE.getFcmOpen(activity, false);
    }

    /**
     * 关闭提示悬浮窗（仅关闭 tipWindow，不关闭 fcmWindow）
     */
    public void dismissTipFloat() {
        if (tipWindow != null) {
            tipWindow.dismiss();
            tipWindow = null;
        }
    }

    /**
     * 关闭小模式悬浮窗（fcmWindow）
     */
    public void dismissFcmFloat() {
        if (fcmWindow != null) {
            fcmWindow.dismiss();
            fcmWindow = null;
        }
    }

    /**
     * 关闭结束提醒页面（HykbFcmEndActivity）
     */
    public void closeEndScreen() {
        // 关闭页面后重新展示小模式悬浮功能
        ActivityStack stack = ActivityStack.getInstance();
        // Removes matching end-screen entries from ActivityStack and then calls showFcmFloat. That
        // call itself returns early when protection is closed or the time window is over.
        Stack<Activity> activities = stack.activities;
        if (activities != null) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next();
                // Matching is by exact class, so subclasses of the end activity are not removed.
                if (item.getClass().equals(HykbFcmEndActivity.class)) {
                    stack.remove(item);
                }
            }
        }
        showFcmFloat();
    }

    /**
     * 密码校验
     * <p>
     * 通过比较记录的密码日期与当前日期判断今日是否已授权。
     *
     * @return 今日已授权返回 true
     */
    public boolean checkPassword() {
        TimeWindowChecker timeWindowParser = TimeWindowChecker.InstanceHolder.INSTANCE;
        // Authorised means the date recorded in prefs equals today's date as formatted by
        // TimeWindowChecker, so authorisation lapses when the date changes.
        String today = timeWindowParser.formatToday();
        return PrefsStore.InstanceHolder.INSTANCE.isRecordedToday(activity, today);
    }

    /**
     * 显示结束提醒页面（已存在时不重复显示）
     */
    public void showEndDialog() {
        Logger.info("m3839", "onNightMode ");
        // Returns early when an end screen is already on the stack, so a repeated trigger does not
        // stack another one on top of it.
        boolean endActivityExists = false;
        Stack<Activity> activities = ActivityStack.getInstance().activities;
        // A null stack is treated as holding no end screen.
        if (activities != null) {
            Iterator<Activity> activityIterator = activities.iterator();
            while (activityIterator.hasNext()) {
                Activity item = activityIterator.next();
                if (item.getClass().equals(HykbFcmEndActivity.class)) {
                    endActivityExists = true;
                    break;
                }
            }
        }
        if (endActivityExists) {
            return;
        }
        // The launch is delayed by 200 ms on the main handler. The stack check above runs before
        // that delay, not inside it.
        MainHandler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both floats are removed before the end screen opens.
                if (tipWindow != null) {
                    tipWindow.dismiss();
                    tipWindow = null;
                }
                dismissFcmFloat();
                String extra = config.content;
                if (TextUtils.isEmpty(extra)) {
                    extra = "根据青少年模式规则，仅周五、周六、周日及法定节假日20:00-21:00可以进入游戏，其余时间无法进入游戏。今日无法继续使用，"
                            + "或由监护人关闭青少年模式后继续使用，合理安排使用时间。";
                }
                String title = "青少年模式提醒";
                HykbFcmEndActivity.start(activity,
                        "continue_fcm",
                        title,
                        extra,
                        "立即关闭",
                        ""
                );
            }
        }, 200L);
    }

    public int getStartTime() {
        TimeWindowChecker timeParser = TimeWindowChecker.InstanceHolder.INSTANCE;
        // 检查结果未使用，始终按默认时间解析
        TextUtils.isEmpty(getConfig().startTime);
        return timeParser.parseHour("20:00:00");
    }

    public int getEndTime() {
        TimeWindowChecker timeParser = TimeWindowChecker.InstanceHolder.INSTANCE;
        // 检查结果未使用，始终按默认时间解析
        TextUtils.isEmpty(getConfig().endTime);
        return timeParser.parseHour("21:00:00");
    }

    /**
     * 剩余游戏时长提醒
     * <p>
     * 策略：
     * - 剩余时长 > 1 小时：按小时提示（整小时直接显示，有零头用一位小数）
     * - 剩余时长 ≤ 1 小时：按分钟提示
     */
    public void showRemainingTime() {
        TimeWindowChecker timeWindowParser = TimeWindowChecker.InstanceHolder.INSTANCE;
        long remainingTime = timeWindowParser.secondsUntilEnd();
        // Examples: 7200 seconds shows 2 hours and 5400 seconds shows 1.5 hours. 3600 seconds
        // falls to the minute branch and shows 60 minutes, and 45 seconds shows 1 minute.
        if (remainingTime > 3600) {
            if (remainingTime % 3600L == 0) {
                // 正好整小时
                showTipFloat(String.format("今日剩余游戏时长：%s小时", remainingTime / 3600));
            } else {
                // 有零头，保留一位小数
                DecimalFormat df = new DecimalFormat("#.0");
                // HALF_UP with the pattern #.0 keeps one decimal, so 4500 seconds is 1.25 hours
                // and prints as 1.3.
                df.setRoundingMode(RoundingMode.HALF_UP);
                showTipFloat(String.format("今日剩余游戏时长：%s小时", df.format(1F * remainingTime / 3600f)));
            }
        } else {
            showTipFloat(String.format("今日剩余游戏时长：%s分钟", remainingTime < 60 ? 1 : (int) (remainingTime / 60)));
        }
    }

    /**
     * 静态内部类持有单例
     */
    public static class InstanceHolder {
        /**
         * Building the singleton runs the constructor, which hooks into PlayTimer, so the first
         * access to INSTANCE also wires up the timer listener.
         */
        public static final FcmSession INSTANCE = new FcmSession();
    }
}
