package app.core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbPasswordActivity;

public class PasswordToggleListener implements View.OnClickListener {
    public final HykbPasswordActivity activity;
    public PasswordToggleListener(HykbPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The view from e is shown only when b returns 0, while the view from g is shown on every
        // click.
        if (HykbPasswordActivity.b(activity) == 0) {
            HykbPasswordActivity.e(activity).setVisibility(View.VISIBLE);
        }

        HykbPasswordActivity.g(activity).setVisibility(View.VISIBLE);
    }
}
