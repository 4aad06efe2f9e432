/*
 * Acts on the result of SDK initialization according to its code. It first copies fields from the
 * JSON response into a new GameInitInfo, then branches. Code 1000 stores that info on the manager,
 * marks it initialized, and then either auto-logs in or clears login data and proceeds. Code 1102
 * marks the manager uninitialized and shows a maintenance dialog. Any other code goes to onError.
 * When callback is null, the info is built and then dropped.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import app.sdk.ui.maintenance.dialog.MaintenanceDialogFragment;

import com.m3839.union.fcm.impl.FcmLoginListener;
import com.m3839.union.fcm.login.FcmController;

/**
 * 处理SDK初始化结果<br>
 */
public final class InitResponseTask implements Runnable {

    public final JSONObject response;

    public final int code;

    public final GameInit.InitCallback callback;

    public final String message;

    @Override
    public void run() {
        GameInitInfo config = new GameInitInfo();
        // The response is read only for codes 1000 and 1102, so other codes never touch it.
        if (code == 1000) {
            config.gameName = response.optString("gameName");
            config.gameIcon = response.optString("gameIcon");
            config.validity = response.optInt("validity");

            JSONObject closeObj = response.optJSONObject("close");
            if (closeObj != null) {
                // These are static fields, so the texts are shared process-wide and are
                // overwritten only when a close object is present.
                GameInfo.policyText = closeObj.optString("content");
                GameInfo.warmTipText = closeObj.optString("tips");
            }
        } else if (code == 1102) {
            // 维护信息
            response.optString("maintenanceStartTime");
            response.optString("maintenanceEndTime");
            config.maintenanceContent = response.optString("maintenanceContent");
        }

        switch (code) {
            case 1000:
                if (this.callback != null) {
                    // Every branch casts the callback to InitCallbackHandler, so any other
                    // InitCallback implementation throws ClassCastException.
                    InitCallbackHandler handler = (InitCallbackHandler) this.callback;
                    SdkEvents manager = handler.manager;
                    // config must be stored before the validity check below, which reads it back
                    // through the same manager.
                    manager.config = config;
                    manager.initialized.set(true);
                    boolean fromPaid = handler.context.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).getBoolean("from_paid", false);
                    Logger.info("fromPaid = " + fromPaid);
                    // A stored from_paid flag skips the validity window and goes straight to
                    // auto-login.
                    if (fromPaid) {
                        AppSession.LoginHolder.INSTANCE.autoLogin(handler.manager.activity, new FcmLoginListener(FcmController.Singleton.INSTANCE));
                    } else {
                        SdkEvents current = handler.manager;
                        if (current.config.validity > 0) {
                            // first start time is stored in seconds
                            long firstTime = current.activity.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).getLong("timestamp", 0L) * 1000L;
                            // validity is counted in days, and multiplying by 86400L widens it to
                            // long before it can overflow. For example, a timestamp of 1,000,000 s
                            // gives firstTime 1,000,000,000 ms, and validity 1 gives expireTime
                            // 1,086,400,000 ms.
                            long expireTime = current.config.validity * 86400L * 1000L + firstTime;
                            long currentTime = System.currentTimeMillis();
                            Logger.info("expireTime = " + expireTime + ", currentTime = " + currentTime + ", firstTime = " + firstTime);
                            // Auto-login happens only when a start time was stored and now lies
                            // strictly between it and the expiry. Otherwise saved login info is
                            // cleared and proceed runs with null.
                            if (firstTime > 0L && expireTime > currentTime && firstTime < currentTime) {
                                AppSession.LoginHolder.INSTANCE.autoLogin(current.activity, new FcmLoginListener(FcmController.Singleton.INSTANCE));
                            } else {
                                AppHelper.clearLoginInfo(current.activity.getApplication());
                                current.proceed(null);
                            }
                        } else {
                            AppHelper.clearLoginInfo(current.activity.getApplication());
                            current.proceed(null);
                        }
                    }
                }
                break;
            case 1102:
                if (this.callback != null) {
                    InitCallbackHandler handler = (InitCallbackHandler) this.callback;
                    handler.manager.initialized.set(false);
                    // Without an activity there is nowhere to show the dialog, so only the
                    // initialized flag changes.
                    if (handler.manager.activity != null) {
                        String content = config.maintenanceContent;
                        MaintenanceDialogFragment dialog = new MaintenanceDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("maintenance_content", content);
                        dialog.setArguments(bundle);
                        // The content travels as the maintenance_content argument, and the tag
                        // string identifies the fragment in the fragment manager.
                        dialog.show(handler.manager.activity.getFragmentManager(), "com.hykb.sdk:initial.maintenance");
                    }
                }
                break;
            default:
                if (this.callback != null) {
                    ((InitCallbackHandler) this.callback).onError(code, message);
                }
                break;
        }
    }

    public InitResponseTask(JSONObject response, int code, GameInit.InitCallback callback, String message) {
        this.response = response;
        this.code = code;
        this.callback = callback;
        this.message = message;
    }
}
