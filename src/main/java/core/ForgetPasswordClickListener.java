/*
 * Click handler bound to a password page. Each tap starts the contact activity from that page
 * through an explicit intent, and the page is not finished.
 */
package core;

import android.content.Intent;
import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbContactActivity;
import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

/**
 * "找回密码": opens the contact page.
 */
public class ForgetPasswordClickListener implements View.OnClickListener {

    public final HykbPasswordActivity activity;

    public ForgetPasswordClickListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HykbContactActivity.class));
    }
}
