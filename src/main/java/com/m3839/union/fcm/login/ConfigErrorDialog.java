/*
 * Dialog fragment shown when the login-switch request fails with code 1101. It shows a fixed title
 * and message, and its single button dismisses the dialog and exits the app.
 */
package com.m3839.union.fcm.login;

import app.core.AppHelper;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;

public class ConfigErrorDialog extends BaseDialogFragment {

    public TextView titleView;
    public TextView contentView;
    public Button negativeButton;

    @Override
    public String getLayoutName() {
        return "fcm_config_error_dialog";
    }

    @Override
    public void bindViews(View view) {
        // Ids are resolved by name at runtime, so the layout must define these three ids or the
        // views will be null.
        titleView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_tip_title"));
        contentView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_tip_content"));
        negativeButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_negative"));
    }

    @Override
    public void initArgs() {

    }

    @Override
    public void initContent() {
        titleView.setText("接入提示");
        contentView.setText("防沉迷sdk接入流程有异常（未在开发者平台申请开通平台防沉迷服务），请检查确认。");
        negativeButton.setText("退出游戏");
    }

    @Override
    public void bindEvents() {
        // The button is the only action this dialog binds.
        negativeButton.setOnClickListener(new DialogDismissListener(this));
    }
}
