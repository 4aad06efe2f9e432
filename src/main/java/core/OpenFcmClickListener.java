package core;

import android.view.View;

import app.core.AppHelper;
import app.core.FcmSession;

import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;
import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

/**
 * The mode page's main button: exits the game at night, changes the password when teen mode is
 * on, and sets a password to turn it on otherwise.
 */
public class OpenFcmClickListener implements View.OnClickListener {

    public final HykbFcmModeActivity activity;

    public OpenFcmClickListener(HykbFcmModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one tap cannot open two password pages.
        if (AppHelper.isRapidTap()) {
            return;
        }
        // Night mode is checked first, so at night the button exits even when teen mode is on.
        if (HykbFcmModeActivity.isNightMode(activity)) {
            // 1000 reaches the game as 2005 "Exit Game".
            FcmSession.InstanceHolder.INSTANCE.notifyResult(1000, "exit game");
            AppHelper.exitApp(activity);
        } else if (HykbFcmModeActivity.isFcmOpen(activity)) {
            HykbPasswordActivity.start(activity, "modify_password", "修改密码", "请输入原密码", "下一步", "");
        } else {
            HykbPasswordActivity.start(activity, "set_password", "设置密码",
                    "启动青少年模式，需先设置独立密码", "下一步", "");
        }
    }
}
