/*
 * Shows a modal privacy dialog whose tips text has two clickable phrases, one opening the terms
 * screen and one the policy screen. Both buttons store the given version. Exit stores false and
 * ends the process; enter stores true and passes the agreed flag to AdFacade. isVersionConfirmed
 * compares a version with the stored one.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gzqy.dwzz.hykb.R;
import com.xh.base.AdFacade;
import com.xh.base.PrivacyPolicyActivity;
import com.xh.base.TermsActivity;

public class PrivacyDialog extends Dialog {

    /**
     * Preference keys under which the shown version and the user's choice are stored with
     * AppHelper.
     */
    private static String versionKey = "sp_privacy_version";
    private static String confirmedKey = "sp_privacy_confirmed";

    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy);
        // Neither back nor an outside touch closes the dialog, so the user has to pick one of the
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows privacy agreement dialog
     * @param version Policy version number
     */
    public static void show(final Activity activity, long version, final boolean agreed) {
        final PrivacyDialog dialog = new PrivacyDialog(activity);

        TextView tv_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_cancel = dialog.findViewById(R.id.btn_exit);
        TextView btn_confirm = dialog.findViewById(R.id.btn_enter);

        // The dialog is shown before its window attributes are changed below.
        dialog.show();

        String strTips = activity.getResources().getString(R.string.xh_privacy_tips);
        String termsText = activity.getResources().getString(R.string.xh_privacy_tips_key1);
        String policyText = activity.getResources().getString(R.string.xh_privacy_tips_key2);
        // Both key phrases must occur in the tips text. If one is missing, indexOf returns -1 and
        // setSpan rejects the range.
        int termsStart = strTips.indexOf(termsText);
        int policyStart = strTips.indexOf(policyText);

        SpannableString spannableString = new SpannableString(strTips);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF036EB8")),
                termsStart, termsStart + termsText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF036EB8")),
                policyStart, policyStart + policyText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true flag makes 18 a dip size, not pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true),
                termsStart, termsStart + termsText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true),
                policyStart, policyStart + policyText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置独立点击处理
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击实现相关的处理
                Intent intent = new Intent(activity, TermsActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除连接下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(termsSpan, termsStart,
                termsStart + termsText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置独立点击处理
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击实现相关的处理
                Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除连接下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(policySpan, policyStart,
                policyStart + policyText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what sends touches to the ClickableSpans. The transparent
        // highlight hides the press background.
        tv_tips.setHighlightColor(Color.TRANSPARENT);
        tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tips.setText(spannableString);

        //设置宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        // The dialog is 80% of the display width; a 1080-pixel-wide display gives 864.
        params.width = (int) (size.x * 0.8);
        dialog.getWindow().setAttributes(params);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Log.d("xhapp", "用户拒绝了隐私协议");
                dialog.dismiss();

                // A refusal also stores the version, so isVersionConfirmed returns true for it
                // afterwards.
                AppHelper.putValue(activity, versionKey, version);
                AppHelper.putValue(activity, confirmedKey, false);

                // Refusing ends the whole process right after saving.
                System.exit(0);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Log.d("xhapp", "用户同意了隐私协议");
                dialog.dismiss();

                AppHelper.putValue(activity, versionKey, version);
                AppHelper.putValue(activity, confirmedKey, true);

                // Consent comes from the agreed parameter given to show, not from this click; ads
                // are initialized only when it is true.
                AdFacade.setConsent(agreed);

                if (agreed) AdFacade.initInActivity(AdFacade.getActivity());
            }
        });
    }

    /**
     * Checks whether the privacy policy version is already confirmed
     * @return true if the version is confirmed, false otherwise
     */
    public static boolean isVersionConfirmed(Context context, long version) {
        // The default -1 means nothing has been stored. Only the version is compared; the
        // confirmed flag is never read.
        long storedVersion = (long) AppHelper.getValue(context, versionKey, -1L);
        return version == storedVersion;
    }
}
