/*
 * Shows an anti-addiction popup built from a list of PopConfigBean entries passed in the fragment
 * arguments. initArgs reads the user fields and configs, and bindItems picks the type 1 entry as
 * mainItem and the type 2 entry as secondaryItem. initContent then fills the views from mainItem,
 * so it depends on initArgs having run first. Clicks on the two buttons pass the func strings from
 * mainItem's buttonBeanList to handleAction, which exits the game, starts identity verification or
 * closes the popup. The verification result returns through onActivityResult, and the dialog holds
 * the manager's primary dialog slot from onCreate until onDestroy.
 */
package app.dialog;

import app.core.AntiAddictionManager;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.CountdownTimer;
import app.core.Logger;
import app.core.GameInfo;
import app.core.SdkEvents;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.ui.base.dialog.BaseDialogFragment;
import app.cache.bean.PopConfigBean;

import java.util.List;

public class AntiAddictionDialog extends BaseDialogFragment {
    public TextView detailView;
    public TextView switchAccountView;
    public TextView publicPolicyView;
    public TextView publicPolicyTipView;
    public TextView warmTipView;
    public Button negativeButton;
    public Button positiveButton;
    public View lineView;

    public String nickName;
    public String userId;
    public String platform;

    /**
     * Set by bindItems from the type 1 config; if several type 1 entries exist, the last one wins,
     * and when none exists every handler and initContent does nothing.
     */
    public PopConfigBean mainItem;
    /**
     * Set from the type 2 config and read only by the exit_popup action, which turns its content
     * and link into a float tip.
     */
    public PopConfigBean secondaryItem;
    public List<PopConfigBean> configs;
    /**
     * Copied from mainItem.beforeStart in bindItems and read only by buildCountdownText; nothing
     * in this class counts it down.
     */
    public int remainSeconds;

    @Override
    public String getLayoutName() {
        return "hykb_anti_dialog_fragment";
    }

    @Override
    public void bindViews(View view) {
        // View ids are looked up by name at runtime through AppHelper, so the layout from
        // getLayoutName must define each of these names.
        switchAccountView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_switch_account"));
        publicPolicyView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_public_policy"));
        publicPolicyTipView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_public_policy_tip"));
        warmTipView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_warm_tip"));
        detailView = view.findViewById(AppHelper.getIdResId(getActivity(), "tv_detail"));
        negativeButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_negative"));
        positiveButton = view.findViewById(AppHelper.getIdResId(getActivity(), "dlg_btn_positive"));
        lineView = view.findViewById(AppHelper.getIdResId(getActivity(), "view_btn_line"));



    }

    @Override
    public void bindEvents() {
        // 查看详情
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link only when linkBean.url passes AppHelper.isUrl, so a missing or
                // malformed URL makes the click do nothing.
                if(mainItem != null &&
                        mainItem.linkBean != null &&
                        AppHelper.isUrl(mainItem.linkBean.url)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mainItem.linkBean.url));
                    startActivity(intent);
                }
            }
        });

        // 取消
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry of buttonBeanList is the negative button's action; without a
                // type 1 item the click does nothing.
                if(mainItem != null && mainItem.buttonBeanList != null && mainItem.buttonBeanList.size() > 0){
                    handleAction(mainItem.buttonBeanList.get(0).func);
                }
            }
        });

        // 确认
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button needs a second entry in buttonBeanList; initContent hides
                // this button when that entry is missing.
                if(mainItem != null && mainItem.buttonBeanList != null && mainItem.buttonBeanList.size() > 1){
                    handleAction(mainItem.buttonBeanList.get(1).func);
                }
            }
        });

        // 切换账号
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅在防沉迷sdk环境 (env == 1) 下可用
                boolean envPermit = mainItem != null && mainItem.closeButtonBean != null && mainItem.closeButtonBean.enabled
                        && GameInfo.env == 1;

                // Uses the same condition initContent uses to show this view, so the
                // switch-account event fires only in the configuration where the view is visible.
                if(envPermit){
                    Logger.info("防沉迷sdk环境 -- 事件触发");
                    SdkEvents.EventHolder.INSTANCE.switchAccount();
                }
            }
        });
    }

    @Override
    public void initArgs() {
        // userId, nickName and platform are not displayed; they are only forwarded as extras to
        // the verification activity in handleAction.
        Bundle bundle = getArguments();
        userId = bundle.getString("uid");
        nickName = bundle.getString("nick");
        platform = bundle.getString("platform");
        configs = bundle.getParcelableArrayList("config");
        // Must run after configs is assigned, because it splits that list into mainItem and
        // secondaryItem.
        bindItems();
    }

    @Override
    public void initContent() {


        // Without a type 1 config, no text, visibility or background is changed, so the layout
        // defaults stay on screen.
        if (mainItem != null) {
            Logger.debug("jdoe", mainItem.toString());
            // 弹窗内容
            if (!TextUtils.isEmpty(mainItem.content)) {
                // Html.fromHtml with a flags argument exists only from API 24 (N); older devices
                // use the one-argument overload, and each branch below repeats this split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    publicPolicyView.setText(Html.fromHtml(mainItem.content, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    publicPolicyView.setText(Html.fromHtml(mainItem.content));
                }
            }

            // 开始时间提示
            if (!TextUtils.isEmpty(mainItem.beforeStartFormat)) {

                publicPolicyTipView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    publicPolicyTipView.setText(Html.fromHtml(buildCountdownText(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    publicPolicyTipView.setText(Html.fromHtml(buildCountdownText()));
                }
            } else if (!TextUtils.isEmpty(mainItem.beforeStartText)) {
                publicPolicyTipView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    publicPolicyTipView.setText(Html.fromHtml(mainItem.beforeStartText, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    publicPolicyTipView.setText(Html.fromHtml(mainItem.beforeStartText));
                }
            } else {
                publicPolicyTipView.setVisibility(View.GONE);
            }

            // 温馨提示
            if (mainItem.tips == null || mainItem.tips.size() == 0) {
                warmTipView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    warmTipView.setText(Html.fromHtml(joinTexts(mainItem.tips), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    warmTipView.setText(Html.fromHtml(joinTexts(mainItem.tips)));
                }
                warmTipView.setVisibility(View.VISIBLE);
            }

            // 查看详情
            if (mainItem.linkBean != null &&
                    !TextUtils.isEmpty(mainItem.linkBean.name) &&
                    !TextUtils.isEmpty(mainItem.linkBean.url)) {
                detailView.setText(mainItem.linkBean.name);
                detailView.setVisibility(View.VISIBLE);

            } else {
                detailView.setVisibility(View.GONE);
            }

            // 按钮
            if (mainItem.buttonBeanList != null && mainItem.buttonBeanList.size() > 0) {
                negativeButton.setText(mainItem.buttonBeanList.get(0).name);
            }
            if (mainItem.buttonBeanList != null && mainItem.buttonBeanList.size() > 1) {
                positiveButton.setText(mainItem.buttonBeanList.get(1).name);

                positiveButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                negativeButton.setBackgroundResource(AppHelper.getDrawableResId(getActivity(), "hykb_bg_default_dialog_left_btn"));

            } else {
                positiveButton.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                negativeButton.setBackgroundResource(AppHelper.getDrawableResId(getActivity(), "hykb_bg_default_dialog_single_btn"));
            }


            // 切换账号按钮
            boolean envPermit = mainItem.closeButtonBean != null && mainItem.closeButtonBean.enabled
                    && GameInfo.env == 1;
            if (envPermit) {
                switchAccountView.setVisibility(View.VISIBLE);
                // The label shown is the func string of closeButtonBean, not a display name.
                switchAccountView.setText(mainItem.closeButtonBean.func);
                switchAccountView.setEnabled(true);
                switchAccountView.setClickable(true);

                Logger.info(new StringBuilder("防沉迷sdk环境=").append(mainItem.closeButtonBean.func).toString());
            } else {
                switchAccountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Concatenates the strings in list order with no separator; for example ["a", "b"] gives "ab",
     * and a null list gives "".
     */
    public final String joinTexts(List<String> texts){
        if(texts == null) return "";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < texts.size(); i++){
            sb.append(texts.get(i));
        }
        return sb.toString();
    }

    /**
     * Action strings come from the func fields of buttonBeanList; any string other than the three
     * cases does nothing.
     */
    public final void handleAction(String action) {
        switch (action) {
            case "exit_game":
                // 退出登录
                dismissAllowingStateLoss();
                // Clears the logged-in user and the manager's data before exiting, so no session
                // survives the exit.
                AppSession session = AppSession.LoginHolder.INSTANCE;
                session.user = null;
                AntiAddictionManager.InstanceHolder.INSTANCE.clearData();
                SdkEvents.EventHolder.INSTANCE.report(2005, "退出游戏或者注销账号");

                AppHelper.exitApp(getActivity());
                break;
            case "wssfxx"://完善身份信息
                // Returns early when AppHelper.isRapidTap reports a rapid repeated tap.
                if (AppHelper.isRapidTap()) {
                    return;
                }

                String hykbAppVersion = "";
                // If the package is not installed, getPackageInfo throws and the version stays "",
                // which is only logged.
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.xmcy.hykb", 0);
                    hykbAppVersion = packageInfo.versionName;
                } catch (Exception e) {

                }

                Logger.debug("mtag","hykbAppVersion = "+hykbAppVersion);
                boolean isUpToHykbAppVersionStandard = AppHelper.isVersionAtLeast(getActivity(),237);
                // When AppHelper.isVersionAtLeast rejects 237, verification falls back to the web
                // dialog from showAuthWeb instead of the external activity.
                if(!isUpToHykbAppVersionStandard){
                    AntiAddictionManager.InstanceHolder.INSTANCE.showAuthWeb(getActivity());
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("uid",userId);
                intent.putExtra("nick",nickName);
                intent.putExtra("platform",platform);
                intent.putExtra("app_id",GameInfo.appId);
                intent.putExtra("key","loginsdk");
                // An explicit component routes the intent to that app's ID card activity; the
                // result comes back to this fragment's onActivityResult under request code 1002.
                ComponentName cn = new ComponentName("com.xmcy.hykb","com.xmcy.hykb.app.ui.idcard.IdCardActivity");
                intent.setComponent(cn);

                startActivityForResult(intent,1002);
                break;
            case "exit_popup":
                // The float tip is shown only when a type 2 config was supplied; the close event
                // is reported either way.
                if (secondaryItem != null) {
                    AntiAddictionManager.InstanceHolder.INSTANCE.showFloatTip(secondaryItem.content, secondaryItem.linkBean);
                }
                SdkEvents.EventHolder.INSTANCE.report(2008, "防沉迷弹窗的关闭");
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * For example, remainSeconds 125 gives min 2 and sec 5, so a format "%min%:%sec%" becomes
     * "2:5" and replaces %before_start% in beforeStartText; 45 gives min 0 and sec 45, and neither
     * value is zero-padded.
     */
    public String buildCountdownText() {
        int min = remainSeconds < 60 ? 0 : remainSeconds / 60;
        int sec = remainSeconds < 60 ? remainSeconds : remainSeconds % 60;

        // 更新时间格式
        String remainTime = mainItem.beforeStartFormat;
        remainTime = remainTime.replace("%min%", String.valueOf(min));
        remainTime = remainTime.replace("%sec%", String.valueOf(sec));
        String displayText = mainItem.beforeStartText.replace("%before_start%", remainTime);

        return displayText;
    }

    /**
     * A null list gives size 0 and nothing is bound; null entries and types other than 1 and 2 are
     * skipped, and later duplicates overwrite earlier ones.
     */
    public final void bindItems() {
        int size = configs != null ? configs.size() : 0;
        for (int i = 0; i < size; i++) {
            PopConfigBean cfg = configs.get(i);

            if (cfg == null) continue;

            // 1: 主弹窗配置, 2: 关闭弹窗时使用的配置
            switch (cfg.type) {
                case 1:
                    mainItem = cfg;
                    remainSeconds = cfg.beforeStart;
                    break;
                case 2:
                    secondaryItem = cfg;
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 matches the request started by the wssfxx action; when no data is returned, the
        // dialog stays open.
        if(requestCode == 1002){
            if(data == null){
                return;
            }

            boolean status = data.getBooleanExtra("status",false);
            String msg = data.getStringExtra("msg");
            Logger.debug("mtag","status = "+status+", msg = "+msg);

            // On failure, the returned msg is shown as a toast if present and the dialog stays
            // open so the user can retry.
            if(!status){
                if(!TextUtils.isEmpty(msg)){
                    AppHelper.makeToast(getActivity(),msg);
                }
                return;
            }

            // On success, the manager's data is cleared and onBeat is called with the timer's
            // elapsed value before the dialog closes.
            AntiAddictionManager.InstanceHolder.INSTANCE.clearData();
            AntiAddictionManager.InstanceHolder.INSTANCE.onBeat(CountdownTimer.getInstance().elapsed);
            dismissAllowingStateLoss();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance as the manager's primary dialog; onDestroy clears that slot.
        AntiAddictionManager.InstanceHolder.INSTANCE.setPrimaryDialog(this);

    }
    @Override
    public void onDestroy() {

        // Clears whatever is in the primary slot, without checking that it holds this instance,
        // before calling super.onDestroy.
        AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
        if( manager.primaryDialog != null ){
            manager.primaryDialog.clear();
            manager.primaryDialog = null;
        }

        super.onDestroy();
    }
}
