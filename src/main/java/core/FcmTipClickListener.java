/*
 * Click handler built with the guide dialog activity. Each tap starts the mode activity from it
 * through an explicit intent, without finishing the dialog.
 */
package core;

import android.content.Intent;
import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbFcmDialogActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;

/**
 * Opens the mode page (teen mode off) from the guide dialog.
 */
public class FcmTipClickListener implements View.OnClickListener {

    public final HykbFcmDialogActivity activity;

    public FcmTipClickListener(HykbFcmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HykbFcmModeActivity.class));
    }
}
