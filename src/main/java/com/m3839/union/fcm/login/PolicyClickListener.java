/*
 * Starts login on the controller singleton when the policy dialog's button is tapped; the dialog
 * passed to the constructor is not kept.
 */
package com.m3839.union.fcm.login;

import android.view.View;

public class PolicyClickListener implements View.OnClickListener {

    public PolicyClickListener(PolicyDialog dialog) {

    }

    @Override
    public void onClick(View view) {
        // 走登录
        FcmController.Singleton.INSTANCE.login();
    }
}
