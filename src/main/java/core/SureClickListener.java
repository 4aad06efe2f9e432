/*
 * Click handler built with a password page. It calls that page's submitPassword unless
 * AppHelper.isRapidTap flags the tap, in which case the tap does nothing.
 */
package core;

import android.view.View;

import app.core.AppHelper;

import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

/**
 * Submits the password page's input.
 */
public class SureClickListener implements View.OnClickListener {

    public final HykbPasswordActivity activity;

    public SureClickListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!AppHelper.isRapidTap()) {
            activity.submitPassword();
        }
    }
}
