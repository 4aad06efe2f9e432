/*
 * Click handler that only finishes the dialog activity it was built with; it starts and reports
 * nothing.
 */
package core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbFcmDialogActivity;

/**
 * Closes the guide dialog; teen mode stays off.
 */
public class KnowClickListener implements View.OnClickListener {

    public final HykbFcmDialogActivity activity;

    public KnowClickListener(HykbFcmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
