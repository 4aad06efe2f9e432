/*
 * Shows a digit-pad password page that runs a multi-step flow for a youth mode: setting a
 * password, confirming it, changing it, and switching the mode off. Each step is a new instance of
 * this activity, started through start() with an action string, texts and, for confirm steps, the
 * first entry carried as the expected password. onCreate reads the stored orientation, picks a
 * portrait or landscape layout, and shows or hides views by action. Digits from DigitKeyboard fill
 * PasswordEditText, whose full and not-full callbacks enable the submit button. submitPassword
 * branches on the action to store, verify or open the next step.
 */
package com.m3839.fcm.sdk.internal.ui;

import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.FcmSession;
import core.ForgetPasswordClickListener;
import app.core.PasswordToggleListener;
import app.core.PlayTimer;
import app.core.PrefsStore;
import core.SureClickListener;
import core.ExitClickListener;
import app.core.PasswordCloseListener;
import app.core.ViewFinder;
import app.core.TimeWindowChecker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.m3839.fcm.sdk.internal.widget.DigitKeyboard;
import com.m3839.fcm.sdk.internal.widget.PasswordEditText;

/**
 * Takes digit and delete events from DigitKeyboard and full or not-full notices from
 * PasswordEditText. In landscape each change to the main password field is copied into
 * dialogPassword, and the confirm button follows the submit button's enabled state.
 */
public  class HykbPasswordActivity extends HykbBaseActivity implements DigitKeyboard.OnDigitKeyboardClickListener, PasswordEditText.OnPasswordFullListener {

    /**
     * Expected value for the confirm steps: the entry from the previous step, passed as
     * key_password. submitPassword compares it only for confirm_password and confirm_new_password.
     */
    public String password;
    /**
     * Orientation read from PrefsStore. Only SCREEN_ORIENTATION_LANDSCAPE selects the landscape
     * layout and its extra views; every other value takes the portrait path.
     */
    public int orientation;
    public TextView forgetButton;
    public EditText dialogPassword;
    public ImageView closeButton;
    public TextView titleView;
    public TextView contentView;
    public TextView sureButton;
    public TextView exitButton;
    public TextView confirmButton;
    /**
     * keyboardLayout, dialogPassword and confirmButton are looked up only in landscape, so they
     * stay null in portrait. Code that touches them first checks the orientation or null.
     */
    public LinearLayout keyboardLayout;
    public PasswordEditText passwordEditText;
    public DigitKeyboard digitKeyboard;
    /**
     * action selects the step: it decides which views show in onCreate and which branch
     * submitPassword takes.
     */
    public String action, title, content, buttonText;
    /**
     * Clickable text span that forwards taps to a plain View.OnClickListener and draws its text
     * green with no underline.
     */
    static class ClickSpan extends ClickableSpan {
        public final View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 不显示下划线
            ds.setColor(Color.parseColor("#23c268")); // 设置字体颜色
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }
    /**
     * Opens this page with the given step settings. The calling activity is not finished, so it
     * stays below the new page.
     */
    public static void start(Activity launchActivity, String action, String title, String content, String buttonText,
                             String password) {
        start(launchActivity, HykbPasswordActivity.class, action, title, content, buttonText, password);
    }

    /**
     * Opens page, this page or one of its subclasses, with the given texts and password.
     */
    static void start(Activity launchActivity, Class<? extends HykbPasswordActivity> page, String action, String title,
                      String content, String buttonText, String password) {
        // onCreate reads the extras back under these same keys; an extra that was never put comes
        // back null.
        Intent intent = new Intent(launchActivity, page);
        intent.putExtra("key_action", action);
        intent.putExtra("key_title", title);
        intent.putExtra("key_content", content);
        intent.putExtra("key_button_text", buttonText);
        intent.putExtra("key_password", password);
        launchActivity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 先获取横竖屏设置
        orientation = PrefsStore.InstanceHolder.INSTANCE.getOrientation(this,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // 设置横竖屏方向
        setRequestedOrientation(orientation);
        // The orientation is requested before super.onCreate and before the layout is chosen, so
        // the layout picked below matches the orientation it is shown in.
        super.onCreate(savedInstanceState);

        // 根据横竖屏方向选择布局
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Layouts, views and drawables are found by name at run time through getIdentifier.
            // The names must therefore match resources packaged with the app.
            setContentView(getResources().getIdentifier(
                    "hykb_activity_password_land", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier(
                    "hykb_activity_password", "layout", getPackageName()));
        }
        // 获取传递的参数
        Intent intent = getIntent();
        action = intent.getStringExtra("key_action");
        title = intent.getStringExtra("key_title");
        content = intent.getStringExtra("key_content");
        buttonText = intent.getStringExtra("key_button_text");
        password = intent.getStringExtra("key_password");

        // 初始化控件（所有布局都有的控件）
        closeButton = ViewFinder.findViewByName(this, getResources(), "btn_close", "id");
        titleView = ViewFinder.findViewByName(this, getResources(), "tv_title", "id");
        contentView = ViewFinder.findViewByName(this, getResources(), "tv_content", "id");
        forgetButton = ViewFinder.findViewByName(this, getResources(), "tv_get_password", "id");
        sureButton = ViewFinder.findViewByName(this, getResources(), "btn_sure", "id");
        exitButton = ViewFinder.findViewByName(this, getResources(), "tv_exit_game", "id");
        passwordEditText = ViewFinder.findViewByName(this, getResources(), "et_password", "id");
        digitKeyboard = ViewFinder.findViewByName(this, getResources(), "custom_key_board", "id");
        // 横屏布局特有的控件初始化
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            keyboardLayout = ViewFinder.findViewByName(this, getResources(), "ll_keyboard", "id");
            dialogPassword = ViewFinder.findViewByName(this, getResources(), "et_dialog_password", "id");
            confirmButton = ViewFinder.findViewByName(this, getResources(), "tv_confirm", "id");
            if (confirmButton != null) {
                confirmButton.setText("确认");
            }
        }

        // 设置标题、内容和按钮文字
        titleView.setText(title);
        contentView.setText(content);
        sureButton.setText(buttonText);

        exitButton.setText("退出游戏");

        // 退出按钮显示逻辑
        if ("continue_fcm".equals(action)) {
            // 显示退出按钮
            exitButton.setVisibility(View.VISIBLE);
            // 隐藏键盘相关控件
            if (keyboardLayout != null) keyboardLayout.setVisibility(View.GONE);
            if (passwordEditText != null) passwordEditText.setVisibility(View.GONE);
            if (digitKeyboard != null) digitKeyboard.setVisibility(View.GONE);
            // 仅横屏调整"找回密码"标签位置到右侧
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // In landscape the forget link gets its own full-width row, right-aligned, with a
                // 14 dp top margin converted to pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.topMargin = AppHelper.dpToPx(this, 14.0F);
                forgetButton.setLayoutParams(layoutParams);
                forgetButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } else {
            // 隐藏退出按钮
            exitButton.setVisibility(View.GONE);
            // 显示键盘相关控件
            if (keyboardLayout != null) keyboardLayout.setVisibility(View.VISIBLE);
            if (passwordEditText != null) passwordEditText.setVisibility(View.VISIBLE);
            if (digitKeyboard != null) digitKeyboard.setVisibility(View.VISIBLE);
        }

        // Runs after visibility is set, so in landscape the submit button is resized only for the
        // steps listed in adjustForAction.
        adjustForAction();

        // -------------------- 找回密码逻辑 --------------------
        if ("set_password".equals(action) || "confirm_password".equals(action) ||
                "set_new_password".equals(action) || "confirm_new_password".equals(action)) {
            // During the set and confirm steps the recovery link is hidden. Every other action
            // shows it, including modify_password, close_fcm, continue_fcm and night_mode.
            forgetButton.setVisibility(View.GONE);
        } else {
            forgetButton.setVisibility(View.VISIBLE);
            String forgetText = "忘记了？找回密码";
            SpannableString spannableString = new SpannableString(forgetText);
            // Only indices 4 to 7, the last four characters 找回密码, are clickable. The
            // LinkMovementMethod set below is what lets the TextView pass taps to the span.
            spannableString.setSpan(new ClickSpan(
                    new ForgetPasswordClickListener(this)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            forgetButton.setText(spannableString);
            forgetButton.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // 设置监听
        digitKeyboard.setOnDigitKeyboardClickListener(this);
        passwordEditText.setOnPasswordFullListener(this);
        // 处理关闭按钮
        if ("continue_fcm".equals(action) || "night_mode".equals(action)) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new PasswordCloseListener(this));
        sureButton.setOnClickListener(new SureClickListener(this));
        exitButton.setOnClickListener(new ExitClickListener(this));

        // 密码框配置
        passwordEditText.setEnabled(true);
        // The field is not focusable, so its text arrives only through onDigitInput and
        // onDigitDelete. A tap on it goes to PasswordToggleListener.
        passwordEditText.setFocusable(false);
        passwordEditText.setFocusableInTouchMode(false);
        passwordEditText.setClickable(true);
        passwordEditText.setOnClickListener(new PasswordToggleListener(this));
        AppHelper.disableTextSelection(passwordEditText);

        // 横屏下配置对话框的密码输入框
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // The landscape dialog field is display-only: it is not focusable and gets its text by
            // copying from passwordEditText.
            dialogPassword.setEnabled(true);
            dialogPassword.setFocusable(false);
            dialogPassword.setFocusableInTouchMode(false);
            AppHelper.disableTextSelection(dialogPassword);
        }

        // Must run after confirmButton and keyboardLayout are looked up above, because it reads
        // both of them.
        setupConfirmButton();
    }
    public void setupConfirmButton() {
        // 竖屏不执行任何操作
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && confirmButton != null) {
            // In landscape, confirm hides the keypad panel instead of submitting. INVISIBLE keeps
            // the panel's space in the layout. The rapid-tap check drops repeat taps, and the
            // shared click time is cleared afterwards.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppHelper.isRapidTap()) {
                        AppHelper.lastClickTime = 0L;
                        keyboardLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Only the keypad steps listed here get the fixed-size submit button. continue_fcm, night_mode
     * and any other action keep the layout's default.
     */
    public void adjustForAction() {
        if ("set_password".equals(action) || "confirm_password".equals(action) ||
                "modify_password".equals(action) || "set_new_password".equals(action) ||
                "confirm_new_password".equals(action) || "close_fcm".equals(action)) {
            adjustSureButtonLayout();
        }
    }
    public void adjustSureButtonLayout() {
        // 竖屏不执行任何操作（使用默认样式）
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Gives the button a 240 by 40 dp size in pixels, centred, with weight 0 so the parent
            // LinearLayout does not stretch its width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    AppHelper.dpToPx(this, 240.0F), // 按钮宽度
                    AppHelper.dpToPx(this, 40.0F)  // 按钮高度
            );
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 0;
            sureButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        // Resets the static click timestamp kept in AppHelper, which outlives this activity.
        AppHelper.lastClickTime = 0L;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The digit keyboard gets each key first; only the keys it does not handle fall through.
        boolean handle = digitKeyboard.handleKeyEvent(event);
        boolean disableBack = ("continue_fcm".equals(action) ||
                "night_mode".equals(action)) &&
                        event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        // An unhandled Back in continue_fcm or night_mode returns false without calling super, so
        // the activity's default Back handling is skipped. Other keys go to super as usual.
        if (!handle) {
            handle = !disableBack && super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onDigitInput(String digit) {
        // Each digit is appended, then the whole field is copied to the landscape dialog field,
        // keeping the two the same.
        passwordEditText.append(digit);
        copyPasswordToDialog();
    }

    @Override
    public void onDigitDelete() {
        passwordEditText.deleteLast();

        // 横屏同时处理对话框的密码框删除
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Trims the dialog text and drops its last character, for example "123" becomes "12".
            // An empty field is left alone, so substring is never called with a negative end.
            String trims = dialogPassword.getText().toString().trim();
            if (!TextUtils.isEmpty(trims)) {
                dialogPassword.setText(trims.substring(0, trims.length() - 1));
            }
        }
    }

    @Override
    public void onPasswordNotFull(String currentPassword) {
        // PasswordEditText calls this while the entry is short of full length. The submit button
        // stays disabled until onPasswordFull.
        setSureButtonEnabled(false);
        // 横屏同时禁用对话框的确认按钮
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setConfirmButtonEnabled(false);
        }
    }

    @Override
    public void onPasswordFull(String completePassword) {
        setSureButtonEnabled(true);
        // 横屏同时启用对话框的确认按钮
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setConfirmButtonEnabled(true);
        }
    }

    @Override
    public void hideKeyboardLayout() {
        // 竖屏不执行任何操作（不隐藏键盘）
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes both the enabled state and the background drawable, so a disabled button also looks
     * disabled.
     */
    public void setSureButtonEnabled(boolean enabled) {
        sureButton.setEnabled(enabled);
        sureButton.setBackgroundResource(enabled
                ? getResources().getIdentifier("hykb_bg_open_button", "drawable", getPackageName())
                : getResources().getIdentifier("hykb_bg_disable_button", "drawable", getPackageName()));
    }
    /**
     * Same pattern as setSureButtonEnabled, but it returns early in portrait because confirmButton
     * is null there.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        // 竖屏不存在confirmButton，直接返回
        if (confirmButton == null) return;
        confirmButton.setEnabled(enabled);
        confirmButton.setBackgroundResource(enabled
                ? getResources().getIdentifier("hykb_bg_keyboard_confirm_button_press", "drawable", getPackageName())
                : getResources().getIdentifier("hykb_bg_keyboard_confirm_button_normal", "drawable", getPackageName()));
    }

    public void copyPasswordToDialog() {
        // 仅横屏同步到dialogPassword
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;

        if (dialogPassword != null) {
            String currentPassword = passwordEditText.getText().toString();
            dialogPassword.setText(currentPassword);
        }
    }

    public void clearDialogPassword() {
        // 竖屏不执行任何操作
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;

        if (dialogPassword != null) {
            dialogPassword.setText("");
        }
    }

    public void submitPassword() {
        // passwordAuthenticated is computed once here, but only close_fcm and modify_password read
        // it.
        String inputPassword = passwordEditText.getText().toString();
        PrefsStore prefsStore = PrefsStore.InstanceHolder.INSTANCE;
        String savedPassword = prefsStore.getString(
                this, "hykb_password", "");
        String defaultPassword = prefsStore.getString(
                this, "hykb_default_password", "3839");
        // The default password stands only while no password has been set.
        boolean passwordAuthenticated = inputPassword.equals(TextUtils.isEmpty(savedPassword)
                ? defaultPassword : savedPassword);

        // Each action is one step of a chain: set_password leads to confirm_password,
        // modify_password to set_new_password and then confirm_new_password, and continue_fcm to
        // close_fcm. Each step that needs the next check starts a new page carrying the entry.
        switch (action) {
            case "confirm_password":
                // If the entry matches the one passed in as password, it is saved, the mode is
                // enabled, and HykbFcmNewModeActivity opens with three boolean extras set to true.
                if (inputPassword.equals(password)) {
                    prefsStore.putString(this, "hykb_password", inputPassword);
                    FcmSession.InstanceHolder.INSTANCE.enableFcm();
                    Intent intent = new Intent(this, HykbFcmNewModeActivity.class);
                    intent.putExtra("key_fcm_new", true);
                    intent.putExtra("key_fcm_is_open", true);
                    intent.putExtra("key_fcm_close_all_pre", true);
                    startActivity(intent);
                } else {
                    // On a mismatch the page stays open: a toast is shown and both fields are
                    // cleared for another try.
                    AppHelper.makeToast(this, "与第一次输入密码不一致");
                    passwordEditText.setText("");
                    clearDialogPassword(); // 竖屏会跳过
                }
                break;
            case "set_password":
                // The typed entry becomes the expected password of the confirm page; nothing is
                // saved at this step.
                HykbPasswordActivity.start(this, "confirm_password", "确认密码",
                        "启动青少年模式，需先设置独立密码", "下一步", inputPassword);
                break;
            case "set_new_password":
                HykbPasswordActivity.start(this, "confirm_new_password", "再次输入新密码",
                        "", "下一步", inputPassword);
                break;
            case "confirm_new_password":
                if (inputPassword.equals(password)) {
                    prefsStore.putString(this, "hykb_password", inputPassword);
                    // Saves the new password, then asks ActivityStack to finish
                    // HykbFcmModeActivity.
                    ActivityStack.getInstance().finishActivity(HykbFcmModeActivity.class);
                } else {
                    AppHelper.makeToast(this, "与第一次输入密码不一致");
                    passwordEditText.setText("");
                    clearDialogPassword(); // 竖屏会跳过
                }
                break;
            case "continue_fcm":
                // Starts the close step with an empty expected password. close_fcm checks the
                // entry against the stored password instead.
                HykbPasswordActivity.start(this, "close_fcm", "关闭青少年模式",
                        "请输入密码确认", "下一步", "");
                break;
            case "close_fcm":
                // On a correct password the order is: hide the float, report 1001 to the session,
                // mark the mode off, zero today's play record, reset the timer, stop lifecycle
                // tracking, reset the orientation, then finish every activity through
                // ActivityStack.
                if (passwordAuthenticated) {
                    // 密码正确：关闭青少年模式
                    FcmSession fcm = FcmSession.InstanceHolder.INSTANCE;
                    fcm.dismissFcmFloat();
                    fcm.notifyResult(1001, "close fcm");
                    prefsStore.putFcmOpen(fcm.activity, false);
                    // 清空当天游玩时长
                    String key = TimeWindowChecker.InstanceHolder.INSTANCE.formatToday();
                    prefsStore.putPasswordDate(fcm.activity, key, 0L);
                    // 计时器清零
                    PlayTimer.getInstance().reset();
                    // 解注册
                    Activity activity = fcm.activity;
                    if (activity != null) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(fcm.lifecycleCallbacks);
                    }
                    // Storing UNSPECIFIED means the next page that reads this preference takes the
                    // portrait layout path.
                    prefsStore.putOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // 关闭所有Activity
                    ActivityStack.getInstance().finishAll();
                } else {
                    AppHelper.makeToast(this, "密码输入错误，请重试");
                    passwordEditText.setText("");
                    clearDialogPassword(); // 竖屏会跳过
                }
                break;
            case "modify_password":
                if (passwordAuthenticated) {
                    // A correct current password only opens the new-password step. The new
                    // password is saved later, in confirm_new_password.
                    HykbPasswordActivity.start(this, "set_new_password", "请输入新密码", "", "下一步", "");
                } else {
                    AppHelper.makeToast(this, "密码输入错误，请重试");
                    passwordEditText.setText("");
                    clearDialogPassword(); // 竖屏会跳过
                }
                break;
            // Any other action, such as night_mode, does nothing on submit.
            default:
                break;
        }
    }
}
