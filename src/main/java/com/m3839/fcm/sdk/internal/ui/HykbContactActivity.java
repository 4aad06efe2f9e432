package com.m3839.fcm.sdk.internal.ui;

import app.core.AppHelper;
import app.core.ContactCloseListener;
import app.core.FcmSession;
import app.core.PrefsStore;
import app.core.ViewFinder;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 客服界面
 */
public class HykbContactActivity extends HykbBaseActivity {
    public ImageView btnClose;
    public TextView tvTitle;
    public TextView tvContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 在 super.onCreate 之前设置屏幕方向
        int orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Applied before super.onCreate so the window is created in the stored orientation. The -1
        // fallback is used when no orientation has been saved.
        setRequestedOrientation(orientation);
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("hykb_activity_contact", "layout", getPackageName()));

        // 初始化视图组件
        btnClose = ViewFinder.findViewByName(this, getResources(), "btn_close", "id");
        tvTitle = ViewFinder.findViewByName(this, getResources(), "tv_title", "id");
        tvContent = ViewFinder.findViewByName(this, getResources(), "tv_content", "id");

        // 设置标题
        tvTitle.setText("找回密码");

        // 设置联系内容并高亮显示邮箱地址
        String contact = FcmSession.InstanceHolder.INSTANCE.getContact();
        // %1$s is the contact and %2$s is the app name. The span below depends on the contact
        // appearing in this text.
        String text = String.format("若你需要重置时间锁或青少年模式的密码，请发送邮件至%1$s，主题命名为【%2$s+青少年模式密码重置】\n\n" +
                        "邮件中请您上传本人手持身份证和写有“仅用于青少年模式密码重置”纸张的照片，要求本人、身份证和纸张在同一照片中，且字迹清晰可辨。\n\n" +
                        "您的资料仅用于密码重置申诉，申诉不会泄露您的个人信息，并会尽快为您处理。",
                contact, AppHelper.getAppName(this));

        SpannableString spannableString = new SpannableString(text);
        int color = Color.parseColor("#23c268");
        // Colours only the first occurrence of contact. contact must be non-null and present in
        // text, otherwise indexOf returns -1 and setSpan rejects the range.
        int start = text.indexOf(contact);
        int end = start + contact.length();
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);

        // 设置关闭按钮点击事件
        btnClose.setOnClickListener(new ContactCloseListener(this));
    }
}
