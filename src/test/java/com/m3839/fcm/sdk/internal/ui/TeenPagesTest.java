/*
 * Robolectric tests that walk the teen-mode pages the way a user would, starting from
 * FcmManager.startFcm with a callback that forwards results to FcmController's listener. Each
 * click that opens a page is read as an intent from the application's shadow and turned into a
 * live activity with open or page, so later clicks act on real page objects. Digits are typed by
 * clicking the page's own keyboard keys, found by their labels. setUp and tearDown clear the
 * activity stack, timer, background flag, listener, static orientation and the process shadow,
 * because these outlive a test.
 */
package com.m3839.fcm.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.FcmManager;
import app.core.FcmSession;
import app.core.PlayTimer;
import app.core.PrefsStore;
import app.core.SdkConfig;
import app.core.GameInfo;
import app.core.TimeWindowChecker;

import com.m3839.fcm.sdk.internal.widget.DigitKeyboard;
import com.m3839.union.fcm.login.ActionCallback;
import com.m3839.union.fcm.login.FcmController;

/** The teen-mode pages, driven the way the SDK joins them: start, guide, mode, password pages. */
@RunWith(RobolectricTestRunner.class)
public class TeenPagesTest {

    /**
     * Contact text the contact page must show.
     */
    private static final String CONTACT = "help@example.com";

    /**
     * Result codes in arrival order, filled by the controller's listener.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        // Started intents are read from this application's shadow.
        app = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().clear();
        PlayTimer.getInstance().reset();
        // Cleared so a background flag left by another test does not carry over.
        FcmSession.InstanceHolder.INSTANCE.inBackground = false;
        FcmController.Singleton.INSTANCE.listener = (code, msg) -> codes.add(code);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ActivityStack.getInstance().clear();
        PlayTimer.getInstance().reset();
        FcmController.Singleton.INSTANCE.listener = null;
        // Undoes the landscape orientation set by landscapeLayouts.
        GameInfo.orientation = -1;
        // Clears the recorded kill, so wasKilled only sees kills made by the current test.
        ShadowProcess.reset();
    }

    /** Starts teen mode as the SDK does, with channel 2468 as default password; the play window is never open. */
    private void startFcm(int orientation) {
        // Start and end are both 00:00:00; enabling teen mode, or starting with it on, therefore
        // leads to the end page.
        SdkConfig.Builder builder = new SdkConfig.Builder().setOrientation(orientation).setPassword("2468").setContact(CONTACT);
        builder.startTime = "00:00:00";
        builder.endTime = "00:00:00";
        // The ActionCallback forwards result codes to the controller, whose listener records them.
        FcmManager.InstanceHolder.INSTANCE.startFcm(host, builder.build(),
                new ActionCallback(FcmController.Singleton.INSTANCE));
    }

    private Intent next() {
        // Consumes the next intent, so each call sees the next started page, or null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Builds the page the last click started, checking its class. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = next();
        assertNotNull("no page started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the page's views exist.
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T page(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View view(Activity a, String id) {
        // Views are looked up by resource name, through AppHelper.
        return a.findViewById(AppHelper.getIdResId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** A tap; taps are apart in time, so the rapid-tap guard lets each through. */
    private static void tap(View v) {
        AppHelper.lastClickTime = 0;
        v.performClick();
    }

    private static void tap(Activity a, String id) {
        tap(view(a, id));
    }

    /** Types digits on the page's own keyboard. */
    private static void type(HykbPasswordActivity a, String digits) {
        // Each character is clicked on the key whose label is that same character.
        for (char c : digits.toCharArray()) {
            key(a.digitKeyboard, String.valueOf(c)).performClick();
        }
    }

    /**
     * Depth-first search of nested groups for the first TextView whose text equals the label;
     * returns null when there is none.
     */
    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = key((ViewGroup) child, label);
                if (found != null) return found;
            } else if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Sends a full back press, down then up, and reports whether the page began finishing.
     */
    private static boolean pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    private String saved(String key, String def) {
        return PrefsStore.InstanceHolder.INSTANCE.getString(app, key, def);
    }

    /**
     * A password page built directly for the given action, with placeholder title, content and
     * button text.
     */
    private HykbPasswordActivity passwordPage(String action) {
        Intent intent = new Intent(app, HykbPasswordActivity.class).putExtra("key_action", action)
                .putExtra("key_title", "t").putExtra("key_content", "c").putExtra("key_button_text", "下一步");
        return page(HykbPasswordActivity.class, intent);
    }

    @Test
    public void guideOpensModePageOrCloses() {
        // Teen mode is off, so the start opens the guide page.
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HykbFcmDialogActivity guide = open(HykbFcmDialogActivity.class);
        assertFalse("keys do not close the guide", pressBack(guide));

        tap(guide, "tv_fcm");
        HykbFcmModeActivity mode = open(HykbFcmModeActivity.class);
        // With teen mode off, the mode page offers only the open button; the close button is gone.
        assertEquals("开启青少年模式", text(mode, "tv_open_fcm"));
        assertEquals(View.GONE, view(mode, "tv_close_fcm").getVisibility());
        // Opening the mode page leaves the guide open.
        assertFalse(guide.isFinishing());

        // This button closes the guide without turning teen mode on.
        tap(guide, "tv_know");
        assertTrue(guide.isFinishing());
        assertFalse(PrefsStore.InstanceHolder.INSTANCE.getFcmOpen(app, false));
    }

    @Test
    public void setPasswordTurnsTeenModeOn() {
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HykbFcmDialogActivity guide = open(HykbFcmDialogActivity.class);
        tap(guide, "tv_fcm");
        HykbFcmModeActivity mode = open(HykbFcmModeActivity.class);
        tap(mode, "tv_open_fcm");

        HykbPasswordActivity set = open(HykbPasswordActivity.class);
        assertEquals("set_password", set.action);
        // The next button stays disabled until four digits are typed.
        assertFalse("下一步 waits for 4 digits", set.sureButton.isEnabled());
        // "125", then delete, then "3" leaves "123", showing that delete removes the last digit.
        type(set, "125");
        key(set.digitKeyboard, "删除").performClick();
        type(set, "3");
        assertEquals("123", set.passwordEditText.getText().toString());
        assertFalse(set.sureButton.isEnabled());
        // The fourth digit enables the next button.
        type(set, "4");
        assertTrue(set.sureButton.isEnabled());
        tap(set.sureButton);

        HykbPasswordActivity confirm = open(HykbPasswordActivity.class);
        assertEquals("confirm_password", confirm.action);
        // A confirmation that differs shows a toast, clears the field, disables the button again
        // and reports nothing.
        type(confirm, "1235");
        tap(confirm.sureButton);
        assertEquals("与第一次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", confirm.passwordEditText.getText().toString());
        assertFalse(confirm.sureButton.isEnabled());
        assertTrue(codes.isEmpty());

        type(confirm, "1234");
        tap(confirm.sureButton);
        // A matching confirmation saves the password, turns teen mode on and reports 1002.
        assertEquals("1234", saved("hykb_password", ""));
        assertTrue(PrefsStore.InstanceHolder.INSTANCE.getFcmOpen(app, false));
        assertEquals(List.of(1002), codes);
        // The new mode page starts first and the end page second, because the window is never
        // open.
        HykbFcmNewModeActivity newMode = open(HykbFcmNewModeActivity.class);
        // Outside play time enableFcm has also locked the game with the end page.
        assertEquals(HykbFcmEndActivity.class.getName(), next().getComponent().getClassName());
        // Every page from the guide to the confirmation closes once the password is set.
        assertTrue(guide.isFinishing() && mode.isFinishing() && set.isFinishing() && confirm.isFinishing());
        assertFalse(newMode.isFinishing());
        // The new mode page now offers a password change, and its close button finishes it.
        assertEquals("修改密码", text(newMode, "tv_open_fcm"));
        tap(newMode, "btn_close");
        assertTrue(newMode.isFinishing());
    }

    @Test
    public void changePasswordNeedsOldOne() {
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Discards the guide page the start opened.
        next();
        // A password is stored, so the mode page's open button leads to the modify flow.
        PrefsStore.InstanceHolder.INSTANCE.putString(app, "hykb_password", "1234");
        HykbFcmModeActivity mode = page(HykbFcmModeActivity.class,
                new Intent(app, HykbFcmModeActivity.class).putExtra("key_fcm_is_open", true));
        tap(mode, "tv_open_fcm");

        HykbPasswordActivity old = open(HykbPasswordActivity.class);
        assertEquals("modify_password", old.action);
        // A wrong old password shows a toast, clears the field and opens nothing.
        type(old, "9999");
        tap(old.sureButton);
        assertEquals("密码输入错误，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", old.passwordEditText.getText().toString());
        assertNull(next());
        // The default 2468 from the config is refused once a password has been stored.
        type(old, "2468");
        tap(old.sureButton);
        assertNull("the default password no longer opens once one is set", next());

        // The right old password leads to entering the new one, then confirming it.
        type(old, "1234");
        tap(old.sureButton);
        HykbPasswordActivity first = open(HykbPasswordActivity.class);
        assertEquals("set_new_password", first.action);
        type(first, "5678");
        tap(first.sureButton);
        HykbPasswordActivity second = open(HykbPasswordActivity.class);
        assertEquals("confirm_new_password", second.action);
        type(second, "5678");
        tap(second.sureButton);

        // The new password replaces the old one, all three password pages close, and the mode page
        // stays.
        assertEquals("5678", saved("hykb_password", ""));
        assertTrue(old.isFinishing() && first.isFinishing() && second.isFinishing());
        assertFalse("back on the mode page", mode.isFinishing());
    }

    @Test
    public void closeTeenModeWithPassword() {
        // Teen mode is already on before the start, so the start reports 1002 and opens the end
        // page.
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(app, true);
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(List.of(1002), codes);
        HykbFcmEndActivity end = open(HykbFcmEndActivity.class);
        HykbFcmModeActivity mode = page(HykbFcmModeActivity.class,
                new Intent(app, HykbFcmModeActivity.class).putExtra("key_fcm_is_open", true));
        tap(mode, "tv_close_fcm");

        HykbPasswordActivity close = open(HykbPasswordActivity.class);
        assertEquals("close_fcm", close.action);
        // A wrong password shows a toast and leaves teen mode on and the page open.
        type(close, "1111");
        tap(close.sureButton);
        assertEquals("密码输入错误，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsStore.InstanceHolder.INSTANCE.getFcmOpen(app, false));
        assertFalse(close.isFinishing());

        // With no password stored, the default 2468 closes teen mode.
        type(close, "2468");
        tap(close.sureButton);
        // 1001 follows the start's 1002.
        assertEquals(List.of(1002, 1001), codes);
        assertFalse(PrefsStore.InstanceHolder.INSTANCE.getFcmOpen(app, false));
        assertTrue(PrefsStore.InstanceHolder.INSTANCE.isRecordedToday(app,
                TimeWindowChecker.InstanceHolder.INSTANCE.formatToday()));
        assertFalse(PlayTimer.getInstance().running);
        // The saved orientation is -1, not the fallback 5, so closing stored -1.
        assertEquals(-1, PrefsStore.InstanceHolder.INSTANCE.getOrientation(app, 5));
        // The end, mode and password pages all close, while the host game stays open.
        assertTrue(end.isFinishing() && mode.isFinishing() && close.isFinishing());
        assertFalse("the game stays", host.isFinishing());
    }

    @Test
    public void endPageLocksTheGame() {
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(app, true);
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Teen mode is on outside play time, so the start opens the end page.
        HykbFcmEndActivity end = open(HykbFcmEndActivity.class);
        assertEquals("青少年模式提醒", text(end, "tv_title"));
        // No close button and no keyboard on the end page.
        assertEquals(View.GONE, view(end, "btn_close").getVisibility());
        assertEquals(View.GONE, end.digitKeyboard.getVisibility());
        assertFalse("back is blocked", pressBack(end));

        assertEquals("立即关闭", text(end, "btn_sure"));
        tap(end, "btn_sure");
        HykbPasswordActivity close = open(HykbPasswordActivity.class);
        assertEquals("close_fcm", close.action);
        // Unlike the end page, this password page closes on back.
        assertTrue("an ordinary password page closes on back", pressBack(close));

        // Exiting from the end page reports 2005 after the start's 1002, finishes the page and
        // kills the process.
        tap(end, "tv_exit_game");
        assertEquals(List.of(1002, 2005), codes);
        assertTrue(end.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void contactPageFromForgetLink() {
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Discards the guide page the start opened.
        next();
        HykbPasswordActivity close = passwordPage("close_fcm");
        TextView forget = (TextView) view(close, "tv_get_password");
        assertEquals("忘记了？找回密码", forget.getText().toString());
        ((Spanned) forget.getText()).getSpans(0, forget.length(), ClickableSpan.class)[0].onClick(forget);

        HykbContactActivity contact = open(HykbContactActivity.class);
        assertEquals("找回密码", text(contact, "tv_title"));
        String content = text(contact, "tv_content");
        // The contact page's content names both the configured contact and the app.
        assertTrue(content, content.contains(CONTACT) && content.contains(AppHelper.getAppName(app)));
        tap(contact, "btn_close");
        assertTrue(contact.isFinishing());

        // A password page opened to set a password hides the forget link.
        assertEquals(View.GONE, view(passwordPage("set_password"), "tv_get_password").getVisibility());
    }

    @Test
    public void nightPage() {
        startFcm(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        next();
        // Built directly as a night page with teen mode on.
        HykbNightModeActivity night = page(HykbNightModeActivity.class, new Intent(app, HykbNightModeActivity.class)
                .putExtra("key_is_night_mode", true).putExtra("key_fcm_is_open", true));
        assertEquals("夜间模式提醒", text(night, "tv_title"));
        assertTrue(text(night, "tv_content").contains("晚上21时至次日早上20时"));
        assertEquals(View.GONE, view(night, "btn_close").getVisibility());
        // The night page has no close button and ignores back.
        assertFalse("back is blocked", pressBack(night));

        tap(night, "tv_close_fcm");
        // Its close button opens a password page for closing teen mode.
        assertEquals("close_fcm", open(HykbPasswordActivity.class).action);

        // On the night page, tv_open_fcm is the exit button: it reports 2005 alone, finishes the
        // page and kills the process.
        assertEquals("退出游戏", text(night, "tv_open_fcm"));
        tap(night, "tv_open_fcm");
        assertEquals(List.of(2005), codes);
        assertTrue(night.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void landscapeLayouts() {
        // The static orientation is set before the start so the pages read landscape.
        GameInfo.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        startFcm(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        HykbFcmDialogActivity guide = open(HykbFcmDialogActivity.class);
        tap(guide, "tv_fcm");
        HykbFcmModeActivity mode = open(HykbFcmModeActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mode.getRequestedOrientation());
        tap(mode, "tv_open_fcm");

        HykbPasswordActivity set = open(HykbPasswordActivity.class);
        // In landscape the page shows its own keyboard layout, with a separate confirm button.
        assertNotNull(set.keyboardLayout);
        assertEquals(View.VISIBLE, set.keyboardLayout.getVisibility());
        assertFalse(set.confirmButton.isEnabled());
        type(set, "1234");
        // The typed digits also appear in dialogPassword, and four of them enable both buttons.
        assertEquals("1234", set.dialogPassword.getText().toString());
        assertTrue(set.confirmButton.isEnabled() && set.sureButton.isEnabled());

        // Confirm hides the keyboard; tapping the field shows it again, and the hide key hides it
        // again.
        tap(set.confirmButton);
        assertEquals(View.INVISIBLE, set.keyboardLayout.getVisibility());
        tap(set.passwordEditText);
        assertEquals("tapping the field brings the keyboard back", View.VISIBLE, set.keyboardLayout.getVisibility());
        key(set.digitKeyboard, "隐藏").performClick();
        assertEquals(View.INVISIBLE, set.keyboardLayout.getVisibility());

        // An end page built directly in landscape hides the keyboard layout and leaves its sure
        // button enabled.
        HykbFcmEndActivity end = page(HykbFcmEndActivity.class, new Intent(app, HykbFcmEndActivity.class)
                .putExtra("key_action", "continue_fcm").putExtra("key_button_text", "立即关闭"));
        assertEquals(View.GONE, end.keyboardLayout.getVisibility());
        assertTrue(end.sureButton.isEnabled());
    }
}
