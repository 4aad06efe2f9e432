/*
 * Click handler that finishes the contact activity it was built with whenever the view it is
 * attached to is clicked.
 */
package app.core;

import android.view.View;

import com.m3839.fcm.sdk.internal.ui.HykbContactActivity;

public class ContactCloseListener implements View.OnClickListener {

    public final HykbContactActivity activity;

    public ContactCloseListener(HykbContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
