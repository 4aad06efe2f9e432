/*
 * Click handler that finishes the password activity given to its constructor whenever the view it
 * is attached to is clicked.
 */
package app.core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

public class PasswordCloseListener implements View.OnClickListener {

    public final HykbPasswordActivity activity;

    public PasswordCloseListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
