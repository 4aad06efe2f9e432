/*
 * Dialog fragment that shows the login policy text with a single button that starts login. It
 * stays open until a successful login dismisses it through the controller's reference.
 */
package com.m3839.union.fcm.login;

import app.core.AppHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;

public class PolicyDialog extends BaseDialogFragment {

    /**
     * The text travels in the arguments bundle, so it is restored if the fragment is recreated.
     */
    public static PolicyDialog newInstance(String content) {
        PolicyDialog dialog = new PolicyDialog();

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    public String content;

    public TextView contentView;
    public TextView knowButton;

    @Override
    public void initArgs() {
        // Assumes the dialog was made with newInstance, so that arguments exist.
        content = getArguments().getString("content");
    }

    @Override
    public String getLayoutName() {
        return "fcm_login_policy";
    }

    @Override
    public void bindViews(View root) {
        contentView = root.findViewById(AppHelper.getIdResId(getActivity(), "tv_content"));
        knowButton = root.findViewById(AppHelper.getIdResId(getActivity(), "tv_know"));
    }

    @Override
    public void initContent() {
        contentView.setText(content);
        // Tapping the button does not close the dialog; the login callbacks dismiss it on success.
        knowButton.setText("去认证");
    }

    @Override
    public void bindEvents() {
        knowButton.setOnClickListener(new PolicyClickListener(this));
    }
}
