package core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;

/**
 * Closes the mode page (with the remaining-time tip when the page was opened for a new mode).
 */
public class ModeCloseClickListener implements View.OnClickListener {

    public final HykbFcmModeActivity activity;

    public ModeCloseClickListener(HykbFcmModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Goes through finishActivity rather than finish, so the remaining-time tip can be shown.
        HykbFcmModeActivity.finishActivity(activity);
    }
}
