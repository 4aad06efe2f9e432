/*
 * Click handler for the config error dialog's button: it dismisses the dialog, allowing state
 * loss, then exits the app through AppHelper.
 */
package com.m3839.union.fcm.login;

import app.core.AppHelper;

import android.view.View;

public class DialogDismissListener implements View.OnClickListener{

    public final ConfigErrorDialog dialog;

    public DialogDismissListener(ConfigErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Allowing state loss lets the dismissal go through even after the activity has saved its
        // state.
        dialog.dismissAllowingStateLoss();

        // 退出应用
        AppHelper.exitApp(dialog.getActivity());
    }
}
