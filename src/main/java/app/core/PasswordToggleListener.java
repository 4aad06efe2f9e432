package app.core;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

public class PasswordToggleListener implements View.OnClickListener {
    public final HykbPasswordActivity activity;
    public PasswordToggleListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The keyboard panel exists only in landscape; the keyboard itself is shown on every
        // click.
        if (activity.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.keyboardLayout.setVisibility(View.VISIBLE);
        }

        activity.digitKeyboard.setVisibility(View.VISIBLE);
    }
}
