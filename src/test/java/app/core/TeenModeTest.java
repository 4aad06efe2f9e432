/*
 * Robolectric tests that drive the teen-mode singletons (FcmSession, TimeWindowChecker, PlayTimer,
 * FcmManager) from a plain host activity. Each test builds an SdkConfig with a play window and
 * holiday lists, starts through checkHolidayThenStart or calls session methods directly, then
 * checks started intents, float windows attached to the shadow window manager, and the result
 * codes the callback collects in order. The singletons outlive each test, so reset runs both
 * before and after every test. Timer ticks and tip timeouts fire by moving the main looper's clock
 * forward with idleFor.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.m3839.fcm.sdk.internal.ui.HykbFcmDialogActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmEndActivity;
import com.m3839.fcm.sdk.internal.ui.HykbFcmModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.TestSupport;
import sdk.server.SdkServer;

/** Teen mode: start, holiday rules, timer, float windows and release (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class TeenModeTest {

    /** A play window holding now (except in the first and last second of the day). */
    private static final String[] INSIDE = {"00:00:00", "23:59:59"};
    /** A play window that is over (except in the first second of the day). */
    private static final String[] OUTSIDE = {"00:00:00", "00:00:01"};
    /**
     * Path the stub server answers for the holiday fetch; also used to count the fetch requests
     * made.
     */
    private static final String HOLIDAY = "sdk/holiday/index";

    /**
     * The same singleton instances the code under test uses; the tests read and write their fields
     * directly.
     */
    private final FcmSession session = FcmSession.InstanceHolder.INSTANCE;
    private final TimeWindowChecker checker = TimeWindowChecker.InstanceHolder.INSTANCE;
    private final PlayTimer timer = PlayTimer.getInstance();
    /**
     * Every reported code in arrival order, so tests can assert whole sequences such as 1002 then
     * 1003.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final ResultCallback resultCallback = (code, msg) -> codes.add(code);
    /**
     * Kept so the timer test can drive the host through pause, stop, restart and resume.
     */
    private ActivityController<Activity> hostController;
    private Activity host;
    /**
     * Today's date in the checker's own format, so a list naming it matches what the checker
     * compares against.
     */
    private String today;

    @Before
    public void setUp() {
        // Clearing here as well as after each test means state left by any earlier test cannot
        // leak into this one.
        reset();
        hostController = Robolectric.buildActivity(Activity.class).setup();
        host = hostController.get();
        // Taken after reset, from the checker itself rather than built by hand.
        today = checker.formatToday();
    }

    /** The singletons outlive a test: floats, timer, schedule and page stack start empty. */
    @After
    public void reset() {
        session.dismissTipFloat();
        session.dismissFcmFloat();
        // Nulled so a later start must set these again instead of reusing an earlier test's
        // activity, callback or config.
        session.activity = null;
        session.callback = null;
        session.config = null;
        session.inBackground = false;
        // The timer fields are also set directly, so every test starts with no alerts, no
        // remaining time and no pause.
        timer.reset();
        timer.alertTimes.clear();
        timer.remainingTime = -1;
        timer.paused = false;
        checker.workDays.clear();
        checker.restDays.clear();
        // Emptied so the release test's empty-stack check starts from a known state.
        ActivityStack.getInstance().activities.clear();
    }

    /**
     * window[0] and window[1] become the start and end times, holiday goes to allowList and rest
     * to denyList; enabled decides whether the holiday fetch is skipped, as the second test shows.
     */
    private SdkConfig config(String[] window, List<String> holiday, List<String> rest, String contact,
                             boolean enabled) {
        // Password "1234" is what the first test later finds saved under the default-password key.
        SdkConfig.Builder builder = new SdkConfig.Builder().setOrientation(1).setPassword("1234").setContact(contact);
        builder.startTime = window[0];
        builder.endTime = window[1];
        builder.allowList = holiday;
        builder.denyList = rest;
        builder.enabled = enabled;
        return builder.build();
    }

    /**
     * Always enabled, with a holiday list naming today, so the start happens at once without a
     * fetch and today follows the holiday-list rule.
     */
    private void start(String[] window, String contact) {
        FcmManager.InstanceHolder.INSTANCE.checkHolidayThenStart(host,
                config(window, Collections.singletonList(today), null, contact, true), resultCallback);
    }

    /**
     * Consumes the next started intent, so consecutive calls see consecutive starts.
     */
    private Intent nextStarted(Class<?> page) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The start waits for the fetch on another thread; peek waits without consuming, then
     * nextStarted consumes and checks the class.
     */
    private void awaitStarted(Class<?> page) {
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        nextStarted(page);
    }

    /**
     * The shown flag alone is not enough: the content view must also be attached to the shadow
     * window manager.
     */
    private boolean onScreen(FloatWindow window) {
        return window != null && window.shown && ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager()))
                .getViews().contains(window.contentView);
    }

    /**
     * Looks up the tip's text view by resource name inside the tip window's content.
     */
    private String tipText() {
        return ((TextView) session.tipWindow.contentView.findViewById(AppHelper.getIdResId(host, "tv_tip")))
                .getText().toString();
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task that falls due in that
     * span.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reports the host package as the single running process, with cached importance for
     * background and foreground importance otherwise.
     */
    private void setAppInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                host.getPackageName(), 1, new String[]{host.getPackageName()});
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void startOpensGuideOrEnablesByWindowAndReportsResults() {
        // Teen mode off: the guide page, nothing reported.
        start(INSIDE, "help@example.com");
        // Teen mode is off, so the start opens the guide page instead of reporting a code.
        nextStarted(HykbFcmDialogActivity.class);
        assertTrue(codes.isEmpty());
        // The configured password was stored; the "3839" passed here is only the fallback
        // getString returns when nothing is stored.
        assertEquals("1234", PrefsStore.InstanceHolder.INSTANCE.getString(host, "hykb_default_password", "3839"));

        // Turned on from the password page inside the window: the tip shows at once.
        session.enableFcm();
        assertTrue(onScreen(session.tipWindow));
        // Dismissed and cleared so the next start's tip and codes are checked from scratch.
        session.dismissTipFloat();
        codes.clear();

        // On, inside the window on a play day: the remaining-time tip, 1002 to the game.
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(host, true);
        start(INSIDE, "help@example.com");
        // With teen mode on inside the window, no page is started; only the tip float appears.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(onScreen(session.tipWindow));
        assertTrue(tipText().startsWith("今日剩余游戏时长"));
        assertEquals(Collections.singletonList(1002), codes);

        // On, outside the window: the end page; an empty contact reports 1003 first.
        session.dismissTipFloat();
        start(OUTSIDE, "");
        // The end page is told which action it serves through the key_action extra.
        assertEquals("continue_fcm", nextStarted(HykbFcmEndActivity.class).getStringExtra("key_action"));
        // Outside the window no tip float is left.
        assertNull(session.tipWindow);
        // 1002 comes from the start inside the window; the start outside the window then adds 1003
        // (empty contact) and 1002, in that order.
        assertEquals(Arrays.asList(1002, 1003, 1002), codes);
    }

    @Test
    public void holidayReplyDecidesPlayDayFailureKeepsListsOfflineOrEnabledSkipsFetch() {
        // Stub server whose replies are keyed by path; the SDK's holiday request goes to it.
        SdkServer server = TestSupport.server();
        FcmManager manager = FcmManager.InstanceHolder.INSTANCE;
        List<String> holiday = Collections.singletonList(today);
        List<String> rest = Collections.singletonList("2000-01-02");
        // Enabled false, so starts with this config fetch the holiday lists first.
        SdkConfig online = config(INSIDE, holiday, rest, "help@example.com", false);

        // Online: the start waits for the fetch; the reply's lists replace the caller's, so today is no play day.
        server.reply(HOLIDAY, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"holiday\":[\"2030-10-01\"],"
                + "\"rest\":[\"" + today + "\"]}}");
        manager.checkHolidayThenStart(host, online, resultCallback);
        // Nothing starts until the fetch returns.
        assertNull(shadowOf(host).getNextStartedActivity());
        awaitStarted(HykbFcmDialogActivity.class);
        // The reply's holiday list replaced the caller's list naming today.
        assertEquals(Collections.singletonList("2030-10-01"), checker.workDays);
        // The reply's rest list names today, so today is not a rest day.
        assertFalse(checker.isRestDay());

        // A reply that does not parse, and a failed fetch: the caller's lists.
        server.reply(HOLIDAY, "<html>busy</html>");
        manager.checkHolidayThenStart(host, online, resultCallback);
        awaitStarted(HykbFcmDialogActivity.class);
        assertEquals(holiday, checker.workDays);
        // The caller's holiday list names today, so today counts as a rest day again.
        assertTrue(checker.isRestDay());
        // A null reply makes the fetch fail.
        server.reply(HOLIDAY, null);
        // A different holiday list shows the fallback takes this call's config, not the lists left
        // from the previous start.
        List<String> otherHoliday = Collections.singletonList("2001-01-01");
        manager.checkHolidayThenStart(host, config(INSIDE, otherHoliday, rest, "help@example.com", false),
                resultCallback);
        awaitStarted(HykbFcmDialogActivity.class);
        assertEquals(otherHoliday, checker.workDays);

        // Enabled, or offline: started at once without a fetch.
        manager.checkHolidayThenStart(host, config(INSIDE, holiday, rest, "help@example.com", true),
                resultCallback);
        nextStarted(HykbFcmDialogActivity.class);
        // With no active network the start counts as offline and skips the fetch.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        manager.checkHolidayThenStart(host, online, resultCallback);
        nextStarted(HykbFcmDialogActivity.class);
        // Three fetches: the parsed reply, the unparsed reply and the failed one; the enabled and
        // offline starts made none.
        assertEquals(3, server.requests(HOLIDAY).size());
    }

    @Test
    public void timerLocksOutsidePlayTimeRemindsPausesAndRenewsDaily() {
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(host, true);
        start(INSIDE, "help@example.com");
        // Runs pending main-thread work so the mode float is attached before the check.
        TestSupport.idle();
        assertTrue(onScreen(session.fcmWindow));

        // Reminders at 15, 10 and 5 minutes left.
        for (int seconds : new int[]{900, 600, 300}) {
            timer.remainingTime = seconds + 1;
            advance(1000);
            assertEquals("今日剩余游戏时长：" + seconds / 60 + "分钟", tipText());
        }

        // Play time over: floats go, the end page opens; it closes when play time comes.
        checker.setSchedule(null, null, OUTSIDE[0], OUTSIDE[1]);
        // One tick sees the ended window; the extra 200 ms is part of the wait the checks below
        // need.
        advance(1000);
        advance(200);
        assertNull(session.tipWindow);
        assertNull(session.fcmWindow);
        Intent endIntent = nextStarted(HykbFcmEndActivity.class);
        // The end page is built from its intent so the test can watch whether it finishes.
        HykbFcmEndActivity endPage = Robolectric.buildActivity(HykbFcmEndActivity.class, endIntent).setup().get();
        advance(1000);
        // Further ticks while locked start no second end page.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(endPage.isFinishing());
        checker.setSchedule(null, null, INSIDE[0], INSIDE[1]);
        // Once the window is open again, the next tick finishes the end page and brings the mode
        // float back.
        advance(1000);
        assertTrue(endPage.isFinishing());
        assertTrue(onScreen(session.fcmWindow));

        // A new day enables teen mode again.
        timer.currentDay = "2000-01-01";
        advance(1000);
        assertEquals(today, timer.currentDay);
        // One 1002 from the first start and one from teen mode being enabled again on the new day.
        assertEquals(Arrays.asList(1002, 1002), codes);

        // Background pauses; the return resumes...
        setAppInBackground(true);
        hostController.pause().stop();
        // Two seconds pass before sampling so the pause has surely taken effect.
        advance(2000);
        long pausedAt = timer.remainingTime;
        advance(3000);
        assertEquals(pausedAt, timer.remainingTime);
        setAppInBackground(false);
        hostController.restart().resume();
        advance(3000);
        // After three seconds in the foreground, more than one second must have been counted down.
        assertTrue(timer.remainingTime < pausedAt - 1);

        // A pause lifted within the same second keeps one tick a second.
        timer.setPaused(true);
        timer.setPaused(false);
        long resumedAt = timer.remainingTime;
        advance(3000);
        // Exactly three ticks in three seconds: the quick pause and resume adds no tick and skips
        // none.
        assertEquals(resumedAt - 3, timer.remainingTime);

        // ...unless today's password was given.
        PrefsStore.InstanceHolder.INSTANCE.putPasswordDate(host, today, 0L);
        setAppInBackground(true);
        hostController.pause().stop();
        advance(2000);
        pausedAt = timer.remainingTime;
        setAppInBackground(false);
        hostController.restart().resume();
        advance(3000);
        // With today's password given, remainingTime still shows the value sampled in the
        // background three seconds after the return.
        assertEquals(pausedAt, timer.remainingTime);
    }

    @Test
    public void tipClosesAfterThreeSecondsOrByButtonThenModeFloatOpensModePage() {
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(host, true);
        // A holiday list naming today, inside the window, with no start; the session's activity is
        // set directly instead.
        checker.setSchedule(Collections.singletonList(today), null, INSIDE[0], INSIDE[1]);
        session.activity = host;

        // The remaining-time tip shows first; the mode float only appears after the tip goes.
        session.showRemainingTime();
        FloatWindow tip = session.tipWindow;
        assertTrue(onScreen(tip));
        assertNull(session.fcmWindow);
        // Still shown at 2.9 s and gone by 3.1 s, so the tip lasts between those two times.
        advance(2900);
        assertTrue(onScreen(tip));
        advance(200);
        assertFalse(onScreen(tip));
        assertNull(session.tipWindow);
        assertTrue(onScreen(session.fcmWindow));

        // Dismissed so the mode float checked after the close button is a new one.
        session.dismissFcmFloat();
        session.showTipFloat("今日剩余游戏时长：5分钟");
        tip = session.tipWindow;
        // Closing the tip by its button also removes it and puts the mode float up.
        tip.contentView.findViewById(AppHelper.getIdResId(host, "iv_close")).performClick();
        assertFalse(onScreen(tip));
        assertNull(session.tipWindow);
        FloatWindow modeFloat = session.fcmWindow;
        assertTrue(onScreen(modeFloat));

        modeFloat.contentView.findViewById(AppHelper.getIdResId(host, "ll_fcm")).performClick();
        // The mode float opens the mode page with key_fcm_is_open set to true.
        assertTrue(nextStarted(HykbFcmModeActivity.class).getBooleanExtra("key_fcm_is_open", false));
    }

    @Test
    public void releaseDismissesFloatsResetsTimerAndClearsPages() {
        PrefsStore.InstanceHolder.INSTANCE.putFcmOpen(host, true);
        start(INSIDE, "help@example.com");
        TestSupport.idle();
        // A mode page on the page stack, so release has a page to finish.
        Activity modePage = Robolectric.buildActivity(HykbFcmModeActivity.class,
                new Intent(host, HykbFcmModeActivity.class).putExtra("key_fcm_is_open", true)).setup().get();
        FloatWindow tip = session.tipWindow;
        FloatWindow modeFloat = session.fcmWindow;
        assertTrue(onScreen(tip) && onScreen(modeFloat));

        // Release is called with both floats shown, the mode page open and the timer counting
        // down.
        FcmManager.InstanceHolder.INSTANCE.release();
        assertFalse(onScreen(tip) || onScreen(modeFloat));
        assertNull(session.tipWindow);
        assertNull(session.fcmWindow);
        assertTrue(modePage.isFinishing());
        assertTrue(ActivityStack.getInstance().activities.isEmpty());
        long remaining = timer.remainingTime;
        // Three seconds pass with no change in remaining time, and running is false: the timer is
        // stopped, not only paused.
        advance(3000);
        assertEquals(remaining, timer.remainingTime);
        assertFalse(timer.running);
    }

    @Test
    public void timeWindowAndDayRules() {
        // The window: inside, past the end, and the seconds left to the end.
        checker.setSchedule(null, null, INSIDE[0], INSIDE[1]);
        assertTrue(checker.isWithinTimeWindow());
        // 86399 is the second of day of 23:59:59; for example at 12:00:00 (43200) the expected
        // value is 43199. One second of slack covers a tick between the two reads.
        long expected = 86399 - LocalTime.now().toSecondOfDay();
        assertTrue(Math.abs(checker.secondsUntilEnd() - expected) <= 1);
        checker.setSchedule(null, null, OUTSIDE[0], OUTSIDE[1]);
        assertFalse(checker.isWithinTimeWindow());
        // Past the end, the seconds left are zero or negative.
        assertTrue(checker.secondsUntilEnd() <= 0);

        // Days: the weekday rule (Friday to Sunday) unless the holiday or rest list names today.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        assertEquals(weekend, checker.isRestDay());
        List<String> other = Collections.singletonList("2000-01-01");
        // The holiday list names today and the rest list names another date, so today is a rest
        // day whatever the weekday.
        checker.setSchedule(Collections.singletonList(today), other, INSIDE[0], INSIDE[1]);
        assertTrue(checker.isRestDay());
        // An empty list keeps the earlier one.
        checker.setSchedule(Collections.<String>emptyList(), null, INSIDE[0], INSIDE[1]);
        assertTrue(checker.isRestDay());
        // The rest list naming today makes it no rest day, even though the holiday list is set.
        checker.setSchedule(other, Collections.singletonList(today), INSIDE[0], INSIDE[1]);
        assertFalse(checker.isRestDay());
        checker.setSchedule(other, other, INSIDE[0], INSIDE[1]);
        // With neither list naming today, the weekday rule decides again.
        assertEquals(weekend, checker.isRestDay());
    }
}
