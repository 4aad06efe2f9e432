/*
 * Click handler bound to a password page. It first sends the result through the FCM session
 * singleton, then passes that same page to AppHelper.exitApp.
 */
package core;

import android.view.View;

import app.core.AppHelper;
import app.core.FcmSession;

import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

/**
 * "退出游戏": reports 1000 (the game gets 2005 "Exit Game") and exits.
 */
public class ExitClickListener implements View.OnClickListener {

    public final HykbPasswordActivity activity;

    public ExitClickListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FcmSession.InstanceHolder.INSTANCE.notifyResult(1000, "exit game");
        AppHelper.exitApp(activity);
    }
}
