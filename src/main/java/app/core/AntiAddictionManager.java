/*
 * Runs the play-time limit flow for a logged-in user. startFcm stores the session values, sends a
 * first heartbeat and registers lifecycle callbacks. Each server reply reaches onResponse, which
 * loads the result into dataStore and then acts on the status code: it tears everything down,
 * restarts CountdownTimer with the remaining time and sorted countdown configs, shows popups or a
 * float tip, or arms FcmPoller. CountdownTimer and FcmPoller call back through onStateChanged and
 * onBeat to send further heartbeats or refresh the visible dialog. The activity field is shared by
 * every display method, and the lifecycle callbacks keep it on the resumed activity.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.RequiresApi;

import app.cache.bean.LinkBean;
import app.cache.bean.PopConfigBean;
import app.dialog.AntiAddictionDialog;
import app.dialog.AntiTipDialog;
import app.dialog.AuthWebDialog;
import app.sdk.ui.base.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AntiAddictionManager implements CountdownTimer.CountdownListener,FcmPoller.BeatListener {

    /**
     * Used to show dialogs and float windows, read preferences and reach the Application.
     * onActivityResumed replaces it whenever a different activity comes to the front.
     */
    public Activity activity;
    /**
     * Holds the parsed server result: token, remaining time, tick interval and popup lists.
     * clearData, stopFcm and onStateChanged clear its token, and reportBeat sends whatever token
     * it holds at call time.
     */
    public FcmDataStore dataStore = new FcmDataStore();
    /**
     * Reset to 0 after every reply that parses; this class never increments it.
     */
    public int errorCount = 0;
    public AntiAddictionDialog antiDialog; //防沉迷弹窗
    /**
     * The three dialog slots are weak so the manager never keeps a dismissed fragment alive.
     * getCurrentDialog reads only the primary slot, and dismissDialogs reads only the secondary
     * slot.
     */
    public WeakReference<DialogFragment> primaryDialog;
    public WeakReference<DialogFragment> secondaryDialog;
    public WeakReference<DialogFragment> tertiaryDialog;
    public AuthWebDialog authDialog;   //登录弹窗
    public AntiTipDialog supplementDialog;
    public String sdkAppId, userId, nickname, platform; //接口请求的相关参数
    /**
     * Set in onActivityStopped when the app has gone to the background. The next onActivityStarted
     * uses it to restart the countdown ticker exactly once.
     */
    public boolean resumePending;
    public FloatWindow floatTip;
    /**
     * Kept in a field because the detail click listener is attached only once, when the first
     * float window is built. Reading this field lets the listener open the link from the latest
     * showFloatTip call rather than the first.
     */
    public LinkBean floatTipLink;   //浮窗详情打开的链接
    public BaseDialogFragment logEntry;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity act, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity act) {
            // Clears the finished flag and posts the ticker on CountdownTimer's handler. The flag
            // is then cleared, so a later onActivityStarted while the app stays in the foreground
            // does not post a second ticker.
            if (resumePending) {
                CountdownTimer timer = CountdownTimer.getInstance();
                timer.finished = false;
                CountdownTimer.handler.post(timer.ticker);
                resumePending = false;
            }
        }

        @Override
        public void onActivityResumed(Activity act) {
            AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;

            // Keeps the manager pointed at the most recently resumed activity, so later dialogs
            // attach to a visible screen.
            if (manager.activity.equals(act)) {
                return;
            }
            manager.activity = act;
        }

        @Override
        public void onActivityPaused(Activity act) {
        }

        @Override
        public void onActivityStopped(Activity act) {
            // On API levels above KITKAT_WATCH the app counts as background unless some
            // foreground-importance process lists this package. Older levels instead compare the
            // package of the top activity of the front task.
            boolean inBackground = false;
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                inBackground = true;
                for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String name : info.pkgList) {
                            if (name.equals(act.getPackageName())) {
                                inBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                String curTop = taskInfos.get(0).topActivity.getPackageName();
                String curPkg = act.getPackageName();
                inBackground = !curTop.equals(curPkg);
            }

            // Marks the countdown finished and records resumePending, so the ticker is posted
            // again when any activity starts.
            if (inBackground) {
                resumePending = true;
                CountdownTimer.getInstance().finished = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity act, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity act) {

        }
    };

    /**
     * The instance is built once, when the holder class first loads. The constructor makes it the
     * CountdownTimer listener, so any other manager created later would take that listener over.
     */
    public static class InstanceHolder {
        public final static AntiAddictionManager INSTANCE = new AntiAddictionManager();
    }

    public AntiAddictionManager() {
        CountdownTimer.getInstance().listener = this;
    }

    public void setPrimaryDialog(DialogFragment dialog) {
        primaryDialog = new WeakReference<>(dialog);
    }

    public void setSecondaryDialog(DialogFragment dialog) {
        secondaryDialog = new WeakReference<>(dialog);
    }

    public void setTertiaryDialog(DialogFragment dialog) {
        tertiaryDialog = new WeakReference<>(dialog);
    }

    // region public

    /**
     * 清楚数据
     */
    public void clearData(){
        // Only the token is cleared; timers, dialogs and callbacks stay as they are.
        if(dataStore!=null) {
            dataStore.clearToken();
        }
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // 停止轮询
        FcmPoller.InstanceHolder.INSTANCE.stop();
        // 关闭防沉迷弹窗
        dismissAntiDialog();
    }

    /**
     * 停止防沉迷.
     * <p>
     */
    public void stopFcm() {
        // Clears the token, stops the countdown, stops following activities, and hides the float
        // tip, the auth dialog and the secondary dialog.
        Logger.info("stopFcm");
        if(dataStore!=null) {
            dataStore.clearToken();
        }
        CountdownTimer.getInstance().stop();
        unregisterLifecycle();
        dismissFloat();
        dismissDialogs();

    }

    /**
     * 显示离线弹窗.
     * <p>
     */
    public void showOfflinePop() {
        // The offline popup is built on the main thread by OfflinePopTask.
        MainHandler.post(new OfflinePopTask(this));
    }

    /**
     * 获取当前弹窗
     */
    public DialogFragment getCurrentDialog() {
        // Returns null both when no primary dialog was set and when its fragment has been
        // collected.
        if (primaryDialog != null && primaryDialog.get() != null) {
            return primaryDialog.get();
        } else {
            return null;
        }
    }

    /**
     * 显示认证网页弹窗
     */
    public void showAuthWeb(Activity act) {
        authDialog = new AuthWebDialog();
        authDialog.show(act.getFragmentManager(), "com.hykb.sdk:auth.web");
    }

    //endregion

    //region 请求防沉迷接口
    public void startFcm(final Activity act, UserSession sess) {
        // The session values are copied before posting because the posted runnable reads them. The
        // first heartbeat passes 0 as its third argument, and lifecycle callbacks are registered
        // only when an activity is present.
        Logger.info("fcm", "checkFcm");
        this.activity = act;
        sdkAppId = GameInfo.appId;
        userId = sess.userId;
        nickname = sess.nick;
        platform = sess.type;
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportBeat(sdkAppId, userId, 0);
                if (activity != null) {
                    activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
        });
    }
    //endregion

    public void showPopConfig(PopConfigBean bean) {
        // Type 2 becomes a float tip. Any other type goes to showBeans as a one-item list, and
        // showBeans acts only on types 1 and 2.
        if (bean.type == 2) {
            showFloatTip(bean.content, bean.linkBean);
        } else {
            List<PopConfigBean> list = new ArrayList<>();
            list.add(bean);
            showBeans(list);
        }
    }

    @Override
    public void onResponse(String body, String url) {
        try {
            JSONObject json = new JSONObject(body);
            int statusCode = json.optInt("code");
            String message = json.optString("message");
            JSONObject result = json.optJSONObject("result");

            // The result is parsed before the switch so every branch sees fresh data. The ID-card
            // status is saved in the app preferences under the user id, and commit writes it
            // synchronously.
            dataStore.parse(result);
            SharedPreferences.Editor editor = activity.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).edit();
            editor.putInt(userId, dataStore.getIdcardStatus());
            editor.commit();
            errorCount = 0;
            CountdownTimer.getInstance().setCode(statusCode);
            switch (statusCode) {
                // Code 100 ends the limit flow: the countdown, poller, lifecycle callbacks, float
                // tip and dialogs are all shut down.
                case 100:
                    CountdownTimer.getInstance().stop();
                    resetState();
                    unregisterLifecycle();
                    // 销毁Float
                    dismissFloat();
                    //销毁弹窗
                    dismissDialogs();
                    break;
                // Code 200 restarts the countdown with the server's remaining time and closes any
                // open dialogs.
                case 200:
                    resetState();
                    CountdownTimer.getInstance().setCountdown(dataStore.timeRemaining, sortedBeans());
                    CountdownTimer.getInstance().start(dataStore.interval);
                    // 关闭弹窗
                    if (getCurrentDialog() != null) {
                        getCurrentDialog().dismiss();
                    }
                    dismissDialogs();
                    break;
                case 201:
                    int dcount = dataStore.timeRemaining;
                    // Code 201 never starts a countdown at zero or below. For example,
                    // timeRemaining 0 or -3 becomes 5, while 120 stays 120; the popup list is then
                    // shown.
                    dcount = dcount <= 0 ? 5 : dcount;
                    resetState();
                    CountdownTimer.getInstance().setCountdown(dcount, sortedBeans());
                    CountdownTimer.getInstance().start(dataStore.interval);
                    showBeans(dataStore.popList);
                    break;
                case 202:
                    resetState();
                    CountdownTimer.getInstance().setCountdown(dataStore.timeRemaining, sortedBeans());
                    CountdownTimer.getInstance().start(dataStore.interval);
                    // 弹窗
                    if (dataStore.popList.size() == 0 && dataStore.getCountdownList().size() == 0) {
                        List<PopConfigBean> lb = new ArrayList<>();
                        lb.add(dataStore.offlinePop);
                        showBeans(lb);
                        break;
                    }
                    if (dataStore.popList.size() == 0) {
                        if (getCurrentDialog() != null) {
                            getCurrentDialog().dismiss();
                        }
                        dismissDialogs();
                        break;
                    }
                    showBeans(dataStore.popList);
                    break;
                // Code 203 shows the popups and stops the countdown. The poller is armed with the
                // first popup's beforeStart as its delay, but only when it is not already running
                // and the delay is positive. Lifecycle callbacks are removed so coming back to the
                // foreground does not restart the countdown.
                case 203:
                    showBeans(dataStore.popList);
                    CountdownTimer.getInstance().stop();
                    if (dataStore.popList.size() > 0) {
                        int delay = dataStore.popList.get(0).beforeStart;
                        FcmPoller fcm = FcmPoller.InstanceHolder.INSTANCE;
                        fcm.delay = delay;
                        fcm.listener = this;
                        if (!fcm.running && delay > 0) {
                            CountdownTimer.handler.post(fcm.beatTask);
                            fcm.running = true;
                            fcm.stopped = false;
                        }
                    }
                    unregisterLifecycle();
                    break;
                // Codes 401 to 403 are only logged and reported, and every other code is ignored.
                case 401:
                    Logger.error("fcm", message);
                    ApiErrorReporter.reportAntiFraud(userId, url, statusCode, message);
                    break;
                case 402:
                    Logger.error("fcm", message);
                    ApiErrorReporter.reportAntiFraud(userId, url, statusCode, message);
                    break;
                case 403:
                    Logger.error("fcm", message);
                    ApiErrorReporter.reportAntiFraud(userId, url, statusCode, message);
                    break;
                default:
            }
        } catch (final Throwable th) {
            // Any failure, including a JSON or preferences error, is rethrown unchanged as an
            // unchecked throwable.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void onBeat(int beat) {
        // The beat number from the poller becomes the third heartbeat argument.
        Logger.debug("fcm", "onBeat");
        // 发送心跳
        reportBeat(sdkAppId, userId, beat);
    }


    //region inner events

    public final void reportBeat(final String appId, String userId, long timestamp) {
        // Send errors are printed and swallowed, so a failed heartbeat never breaks the timer or
        // poller that called it.
        try {
            AppHelper.sendHeartbeat(appId, userId, dataStore.token, timestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showBeans(final List<PopConfigBean> beans) {
        Logger.info("m3839","beans.size = "+beans.size());
        // For one item, type 1 opens the limit dialog and type 2 shows a float tip and closes the
        // current dialog; a null item or any other type does nothing. Both cases run on the main
        // thread.
        if (beans.size() == 1) {
            final PopConfigBean bean = beans.get(0);
            MainHandler.post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    if (bean != null && bean.type == 1) {
                        showAntiDialog(AntiAddictionManager.this, beans);
                    } else if (bean != null && bean.type == 2) {
                        showFloatTip(bean.content, bean.linkBean);
                        // 关闭弹窗
                        if (getCurrentDialog() != null) {
                            getCurrentDialog().dismiss();
                        }
                    }
                }
            });
            //显示弹窗
            return;
        }
        // For two items, the dialog shows both when either is type 1. Any other list size,
        // including empty, is ignored.
        if (beans.size() == 2) {
            if (beans.get(0).type == 1 || beans.get(1).type == 1) {
                MainHandler.post(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        showAntiDialog(AntiAddictionManager.this, beans);
                    }
                });
                return;
            }
        }
    }

    public void onStateChanged(boolean isAction,int remainSeconds) {
        // When the timer reports an action, the token is cleared and a fresh heartbeat with 0 is
        // sent. Otherwise only the visible limit dialog is updated with the new remaining seconds.
        if (isAction) {
            dataStore.clearToken();
            reportBeat(sdkAppId, userId, 0);
            return;
        }
        // 对当前弹窗的时长进行设置
        DialogFragment fragment = antiDialog;
        if (fragment != null && fragment.isVisible()) {
            AntiAddictionDialog dlg = antiDialog;
            dlg.remainSeconds = remainSeconds;
            dlg.initContent();
        }

    }

    public void showFloatTip(String tip, final LinkBean link) {
        floatTipLink = link;
        // An existing float window is reused: only its texts change before it is shown again.
        if (floatTip != null) {
            floatTip.setText(AppHelper.getIdResId(activity, "tv_tip"), Html.fromHtml(tip));
            floatTip.setText(AppHelper.getIdResId(activity, "tv_detail"), link != null ? link.name : "");
            floatTip.show();
            return;
        }
        FloatWindow tipView = new FloatWindow(activity);
        // 显示时长 3000 毫秒
        tipView.duration = 3000;
        if (tipView.shown) {
            FloatWindow.handler.removeCallbacksAndMessages(tipView);
            tipView.postDelayed(new AutoDismissTask(tipView, tipView.cancelListener), tipView.duration);
        }
        // 加载浮窗布局，按布局参数设置窗口大小和位置
        Context ctx = activity;
        int layoutId = ctx.getResources().getIdentifier("hykb_anti_float_pop", "layout", ctx.getPackageName());
        tipView.inflate(layoutId);
        FloatWindow positioned = tipView.setGravity(Gravity.TOP | Gravity.START);
        // Converts 8 dp to pixels, rounded: density 3.0 gives 24.5, which becomes 24.
        positioned.layoutParams.y = (int) (activity.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        if (positioned.shown) {
            positioned.updateLayout();
        }
        floatTip = positioned
                .setText(AppHelper.getIdResId(activity, "tv_tip"), Html.fromHtml(tip))
                .setText(AppHelper.getIdResId(activity, "tv_detail"), link != null ? link.name : "")
                .setClickListener(AppHelper.getIdResId(activity, "iv_close"), new ClickListener<View>() {
                    @Override
                    public void accept(FloatWindow window, View view) {
                        // 关闭弹窗
                        window.dismiss();
                        // Clearing the field makes the next showFloatTip build a new window
                        // instead of reusing the closed one.
                        floatTip = null;
                    }
                }).setClickListener(AppHelper.getIdResId(activity, "tv_detail"), new ClickListener<View>() {
                    @Override
                    public void accept(FloatWindow window, View view) {
                        // The link opens in an outside app through a view intent, and only when
                        // the URL is non-empty.
                        if (floatTipLink != null && !TextUtils.isEmpty(floatTipLink.url)) {
                            final Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(floatTipLink.url);
                            intent.setData(content_url);
                            activity.startActivity(intent);
                        }
                    }
                }).show();
    }


    /**
     * Float tips give way to the limit dialog. Nothing is shown when the activity is missing,
     * finishing or destroyed; isDestroyed needs API 17, which the callers' RequiresApi marks.
     */
    public static void showAntiDialog(AntiAddictionManager mngr, List<PopConfigBean> beans) {//防沉迷弹窗显示(type=1),再次更新
        if (mngr.floatTip != null) {
            mngr.floatTip.dismiss();
        }

        if (mngr.activity == null || mngr.activity.isFinishing() || mngr.activity.isDestroyed()) {
            return;
        }
        // A dialog already on screen is updated in place: its configs are replaced and the user
        // fields rebound, without creating a new fragment.
        if (mngr.antiDialog != null && mngr.antiDialog.isVisible()) {
            AntiAddictionDialog dlg = mngr.antiDialog;
            String nickName = mngr.nickname;
            String uId = mngr.userId;
            String platForm = mngr.platform;
            dlg.configs.clear();
            dlg.configs.addAll(beans);
            dlg.nickName = nickName;
            dlg.userId = uId;
            dlg.platform = platForm;
            dlg.bindItems();
            dlg.initContent();
            return;
        }
        if (mngr.getCurrentDialog() != null) {
            //静默闭幕
            mngr.getCurrentDialog().dismiss();
        }

        String nickName = mngr.nickname;
        String uId = mngr.userId;
        String platForm = mngr.platform;
        AntiAddictionDialog dlg = new AntiAddictionDialog();
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless beans is an ArrayList. The new dialog is
        // stored before show so onStateChanged and dismissAntiDialog can reach it.
        args.putParcelableArrayList("config", (ArrayList<? extends Parcelable>) beans);
        args.putString("nick", nickName);
        args.putString("uid", uId);
        args.putString("platform", platForm);
        dlg.setArguments(args);
        mngr.antiDialog = dlg;
        if (!dlg.isVisible()) {
            dlg.show(mngr.activity.getFragmentManager(), "com.hykb.sdk:anti");
        }
    }


    public void dismissAntiDialog() {
        DialogFragment fragment = antiDialog;
        // The reference is cleared only when the dialog is visible. Dismissing while allowing
        // state loss also works after the activity has saved its state.
        if (fragment != null && fragment.isVisible()) {
            fragment.dismissAllowingStateLoss();
            antiDialog = null;
        }
    }

    public final void dismissFloat() {
        if (floatTip != null) {
            // floatTip is not cleared here, so the next showFloatTip reuses the hidden window.
            floatTip.dismiss();
        }
        if (activity == null) {
            return;
        }

        if (getCurrentDialog() != null) {
            getCurrentDialog().dismiss();
        }
    }





//endregion

    public void dismissDialogs() {
        if (authDialog != null && authDialog.isVisible()) {
            authDialog.dismissAllowingStateLoss();
        }
        if (secondaryDialog != null && secondaryDialog.get() != null) {
            secondaryDialog.get().dismiss();
        }
    }

//endregion
public final void unregisterLifecycle() {
    if (activity != null) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}

public final List<PopConfigBean> sortedBeans() {
    // Sorts the store's own countdown list in place, highest moment first. For example, moments
    // 60, 300 and 120 become 300, 120, 60. A null list yields a new empty list.
    List<PopConfigBean> beans = dataStore.countdownList;
    if (beans == null) {
        return new ArrayList<>();
    }
    Collections.sort(beans, new Comparator<PopConfigBean>() {
        @Override
        public int compare(PopConfigBean lhs, PopConfigBean rhs) {
            int lsv = lhs.moment;
            int rsv = rhs.moment;
            return rsv - lsv;
        }
    });
    return beans;
}

/**
 * T is inferred as an unchecked type at the call site, so a checked throwable passes the compiler
 * and propagates as is. The return type lets callers write throw.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
}

}
