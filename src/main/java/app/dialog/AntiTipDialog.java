/*
 * Shows a single-button notice whose policy text and optional warm tip come from static GameInfo
 * fields rather than from arguments. Its only button closes the dialog, reports event 2005 and
 * exits the app. The dialog occupies the manager's tertiary dialog slot from onCreate until
 * onDestroy.
 */
package app.dialog;

import app.core.AntiAddictionManager;
import app.core.AppHelper;
import app.core.GameInfo;
import app.core.SdkEvents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;

public class AntiTipDialog extends BaseDialogFragment {


    public TextView policyView;
    public TextView warmTipView;
    public Button exitButton;

    /**
     * Takes no arguments; all its text comes from GameInfo.
     */
    public static AntiTipDialog newInstance() {
        return new AntiTipDialog();
    }

    @Override
    public String getLayoutName() {
        return "hykb_anti_tip";
    }

    @Override
    public void bindViews(View view) {

        policyView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_public_policy"));
        warmTipView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_warm_tip"));
        exitButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_negative"));


    }

    @Override
    public void bindEvents() {
        // Dismisses before reporting and calling AppHelper.exitApp, the same order the exit_game
        // action uses in AntiAddictionDialog.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SdkEvents.EventHolder.INSTANCE.report(2005, "退出游戏或者注销账号");

                AppHelper.exitApp(getActivity());
            }
        });
    }

    @Override
    public void initArgs() {

    }

    @Override
    public void initContent() {
        policyView.setText(GameInfo.policyText);
        // An empty or null warm tip hides its view; the policy text is set unconditionally.
        if(TextUtils.isEmpty(GameInfo.warmTipText)){
            warmTipView.setVisibility(View.GONE);
        }else{
            warmTipView.setVisibility(View.VISIBLE);
            warmTipView.setText(GameInfo.warmTipText);
        }
        exitButton.setText("退出游戏");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers as the manager's tertiary dialog; onDestroy empties that slot.
        AntiAddictionManager.InstanceHolder.INSTANCE.setTertiaryDialog(this);

    }
    @Override
    public void onDestroy() {

        AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
        if( manager.tertiaryDialog != null ){
            manager.tertiaryDialog.clear();
            manager.tertiaryDialog = null;
        }

        super.onDestroy();
    }
}
