/*
 * Shows a tip dialog described by a TipInfo from the arguments, with one or two buttons, and turns
 * each press into an action code. onCreate registers the dialog with AppSession. initArgs reads
 * the tip, bindEvents attaches the two listener classes to the buttons, and initContent fills in
 * the texts and picks single- or two-button styling. handleAction maps codes 20001 to 20006 to
 * reported events, dismissals, app exit, a retry or opening a browser page. onDestroy clears the
 * session's reference to the dialog.
 */
package sdk.account.login.ui.fragment;

import app.core.AppHelper;
import app.core.AppSession;
import app.core.SdkEvents;
import sdk.account.login.ui.model.TipInfo;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;

public class TipDialogFragment extends BaseDialogFragment {
    /**
     * Null until initArgs reads it; while it is null, initContent leaves the layout's default
     * texts.
     */
    public TipInfo tip;

    public TextView tipContentView;

    public Button negativeButton;
    public Button positiveButton;

    @Override
    public void bindViews(View view) {
        tipContentView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_tip_content"));
        negativeButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_negative"));
        positiveButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_positive"));
    }

    @Override
    public void bindEvents() {
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        positiveButton.setOnClickListener(new PositiveClickListener(this));
    }

    @Override
    public void initContent() {
        if (tip!=null){
            tipContentView.setText(tip.content);
            negativeButton.setText(tip.negativeText);
            // A non-empty positiveText gives two buttons, with the negative one styled as the left
            // half; an empty one hides the positive button and styles the negative one as a single
            // full button.
            if (!TextUtils.isEmpty(tip.positiveText)){
                positiveButton.setText(tip.positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setBackgroundResource(AppHelper.getDrawableResId(getActivity(), "hykb_bg_default_dialog_left_btn"));
            }else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setBackgroundResource(AppHelper.getDrawableResId(getActivity(), "hykb_bg_default_dialog_single_btn"));
            }
        }
    }

    /**
     * Codes not listed do nothing. Only 20001, 20003 and 20006 dismiss; 20005 only reports, 20004
     * retries with the dialog still open, and 20002 opens a page while the dialog stays.
     */
    public final void handleAction(int action) {
        SdkEvents events=SdkEvents.EventHolder.INSTANCE;
        switch (action) {
            case 20001: {
                events.report(2009, "关闭星游瞎子啊弹窗");
                dismissAllowingStateLoss();
                break;
            }
            case 20003: {
                // Rapid repeated taps are dropped before anything happens, so exit cannot be
                // triggered twice.
                if (AppHelper.isRapidTap()) {
                    return;
                }
                // Dismissal and the report happen before exitApp, so both run while the activity
                // still exists.
                dismissAllowingStateLoss();
                events.report(2005, "退出游戏或者注销账号");
                AppHelper.exitApp(getActivity());
                break;
            }
            case 20005: {
                events.report(2006, "重新登录");
                break;
            }
            case 20006: {
                events.report(2007, "关闭抢登弹窗");
                dismissAllowingStateLoss();
                break;
            }
            case 20004: {
                events.retry();
                break;
            }
            case 20002: {
                if (AppHelper.isRapidTap()) {
                    return;
                }
                // The browser page opens while the dialog stays visible for the user's return.
                AppHelper.openUrlInBrowser(getActivity(), "https://m.portal.example/qd-pay.html");
                break;
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "hykb_login_tip_dialog_fragment";
    }

    @Override
    public void initArgs() {
        Bundle args = getArguments();
        // The caller must supply arguments holding a Parcelable TipInfo under the key "tip".
        tip = args.getParcelable("tip");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.LoginHolder.INSTANCE.setTipDialog(this);
    }

    @Override
    public void onDestroy() {
        AppSession session = AppSession.LoginHolder.INSTANCE;
        WeakReference<DialogFragment> dialogRef = session.tipDialogRef;
        // The reference is cleared only if the session still holds one; otherwise there is nothing
        // to release.
        if (dialogRef != null) {
            dialogRef.clear();
            session.tipDialogRef = null;
        }
        super.onDestroy();
    }

    public static class PositiveClickListener implements View.OnClickListener {
        TipDialogFragment fragment;

        public PositiveClickListener(TipDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Presses are ignored when positiveText is empty, matching the hidden positive button
            // in initContent.
            if (!TextUtils.isEmpty(fragment.tip.positiveText)) {
                fragment.handleAction(fragment.tip.positiveAction);
            }
        }
    }

    public static class NegativeClickListener implements View.OnClickListener {
        TipDialogFragment fragment;

        public NegativeClickListener(TipDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The negative button always dispatches its action, because it is shown in both
            // layouts.
            fragment.handleAction(fragment.tip.negativeAction);
        }
    }
}
