/*
 * Click handler bound to a mode activity. Unless a rapid tap is detected, it opens the password
 * screen with the close-youth-mode prompt texts.
 */
package app.core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;
import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

public class FcmCloseClickListener implements View.OnClickListener {
    public final HykbFcmModeActivity activity;
    public FcmCloseClickListener(HykbFcmModeActivity activity) {this.activity = activity;}
    @Override
    public void onClick(View v) {
        // The click is ignored when AppHelper.isRapidTap() returns true.
        if (AppHelper.isRapidTap()){return;}
        HykbPasswordActivity.start(activity, "close_fcm", "关闭青少年模式", "请输入密码确认", "下一步", "");
    }
}
