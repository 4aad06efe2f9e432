/*
 * Robolectric tests that drive AntiAddictionManager against the local SdkServer. Each case queues
 * a heartbeat reply, starts the flow or sends a beat, then waits with TestSupport.await until the
 * dialogs, the float tip, the timer fields or the recorded requests reach the expected state.
 * setUp resets the shared singletons (the manager's dialogs and data store, CountdownTimer, the
 * poller, the session and the event listener), so no test sees another's state. Simulated seconds
 * on the main looper drive the countdowns, and real sleeps give the server threads time to answer.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.TestSupport;
import app.dialog.AntiAddictionDialog;
import app.dialog.AuthWebDialog;
import core.LoginListener;
import sdk.server.SdkServer;

/** Real-name anti-addiction (issue 7): heartbeat codes, countdown, dialog buttons, float tip, web callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * Heartbeat path, used both to queue replies and to look up recorded beats.
     */
    private static final String BEAT = DebugConfig.HEARTBEAT_PATH;
    /** A reply code that changes nothing but the stored data. */
    private static final String QUIET = "{'code':0,'result':{}}";
    /**
     * Two pops: a type 1 dialog whose buttons run exit_popup and wssfxx, and a type 2 item with a
     * link that exit_popup later turns into the float tip.
     */
    private static final String REAL_NAME_POPS = "'pop_config':[{'type':1,'content':'请实名','buttons':"
            + "[{'name':'稍后','func':'exit_popup'},{'name':'去认证','func':'wssfxx'}]},"
            + "{'type':2,'content':'未实名','link':{'name':'详情','url_info':{'url':'https://example.com/d'}}}]";

    private SdkServer server;
    private Activity activity;
    private AntiAddictionManager manager;
    private CountdownTimer timer;
    private UserSession user;
    /** Events the SDK sent to the login listener, as "code". */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The server is shared across the test JVM. Clearing its replies and records keeps earlier
        // tests from counting here.
        server = TestSupport.server();
        // Error reports sent to sdkLog are answered with code 1000, so they can be counted below.
        server.reply("sdkLog/", "{\"code\":1000}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Game id g1 reappears in the ID page URL and in the host screen's extras.
        GameInfo.saveGameInfo(activity, "g1", 0);
        GameInfo.env = 0;
        // Zeroed so the rapid-tap guard does not swallow the first click; the tests zero it again
        // before a second click.
        AppHelper.lastClickTime = 0;
        // User u1 with token tok1 is the one the ID page URL must carry.
        user = new UserSession("u1", "nick1", "1", "tok1");
        AppSession.LoginHolder.INSTANCE.user = user;
        // Only error codes are recorded, which is how 2008 and 2005 reach events.
        SdkEvents.EventHolder.INSTANCE.listener = new LoginListener() {
            @Override
            public void onSuccess(UserSession u) {
            }

            @Override
            public void onError(int code, String msg) {
                events.add(code);
            }
        };
        manager = AntiAddictionManager.InstanceHolder.INSTANCE;
        // A fresh data store drops the tokens and pop lists left by earlier tests.
        manager.dataStore = new FcmDataStore();
        // The manager is a singleton, so its dialog and tip references from an earlier activity
        // are cleared before this test's activity is used.
        manager.floatTip = null;
        manager.antiDialog = null;
        manager.authDialog = null;
        manager.primaryDialog = null;
        manager.secondaryDialog = null;
        timer = CountdownTimer.getInstance();
        // The timer is a shared singleton too. It is stopped, its items and counters are reset,
        // and the manager is set back as its listener.
        timer.stop();
        timer.items.clear();
        timer.elapsed = 0;
        timer.remaining = -1;
        timer.code = 0;
        timer.listener = manager;
        // Stopping the poller keeps beats from an earlier test out of this test's records.
        FcmPoller.InstanceHolder.INSTANCE.stop();
    }

    @Test
    public void heartbeatCodesDriveCountdownDialogsAndReports() {
        // 201: counts down from time_remaining at the reply's interval and shows pop_config
        start("{'code':201,'result':{'token':'t1','interval':10,'time_remaining':50,'idcard_status':3,"
                + "'pop_config':[{'type':1,'content':'时间快到了','buttons':[{'name':'退出','func':'exit_game'}]}]}}",
                () -> anti() != null);
        assertEquals("时间快到了", text(anti().publicPolicyView));
        assertTrue(timer.running);
        assertEquals(10, timer.interval);
        assertEquals(49, timer.remaining);
        // The reply's idcard_status of 3 is stored in the SDK preferences under the user id.
        assertEquals(3, activity.getSharedPreferences(AppHelper.getPrefsName(), 0).getInt("u1", 0));

        // 200: the next beat carries the reply's token; the new interval applies, dialogs close
        beat("{'code':200,'result':{'token':'t2','interval':30,'time_remaining':100}}", () -> anti() == null);
        // This beat carries t1 from the 201 reply; t2 only arrives with this beat's own reply.
        assertEquals("t1", lastBeat("token"));
        assertEquals(30, timer.interval);

        // 202 with neither pop_config nor countdown: the offline pop
        beat("{'code':202,'result':{'token':'t3','interval':30,'time_remaining':100,"
                + "'offline':{'type':1,'content':'网络异常'}}}", () -> anti() != null);
        assertEquals("网络异常", text(anti().publicPolicyView));

        // 203: the countdown stops, the dialog counts before_start down, then a beat 0 without the token
        beat("{'code':203,'result':{'token':'t4','interval':30,'pop_config':[{'type':1,'content':'未到时间',"
                + "'before_start':2,'before_start_text':'还有%before_start%','before_start_format':'%min%分%sec%秒',"
                + "'buttons':[{'name':'退出','func':'exit_game'}]}]}}", () -> anti() != null && "未到时间".equals(text(anti().publicPolicyView)));
        // 203 stops the shared countdown, and the dialog runs its own count instead.
        assertFalse(timer.running);
        // before_start 2 fills the format as 0 minutes and 2 seconds, and the result replaces
        // %before_start% in the text.
        assertEquals("还有0分2秒", text(anti().publicPolicyTipView));
        advance(1);
        assertEquals("还有0分1秒", text(anti().publicPolicyTipView));
        // Counted before the last tick, so the wait below can expect exactly one more beat.
        int sent = beats().size();
        // 100: stops everything and closes the dialogs
        server.reply(BEAT, json("{'code':100,'result':{'token':'t5','interval':30}}"));
        advance(1);
        TestSupport.await(() -> beats().size() == sent + 1 && anti() == null);
        assertEquals("0", lastBeat("playtime"));
        assertNotEquals("t4", lastBeat("token"));
        assertFalse(timer.running);

        // 401..403: one error report per action within 3 s
        beat("{'code':401,'message':'not logged in','result':{}}", () -> timer.code == 401);
        beat("{'code':402,'message':'token','result':{}}", () -> timer.code == 402);
        beat("{'code':403,'message':'sign','result':{}}", () -> timer.code == 403);
        // Three error beats within 3 s produce one report.
        TestSupport.await(() -> server.requests("sdkLog/").size() == 1);
        // A real pause gives a second report time to arrive if one had been sent.
        sleep(300);
        assertEquals(1, server.requests("sdkLog/").size());
        SdkServer.Request report = server.requests("sdkLog/").get(0);
        // The report carries the first code, 401.
        assertEquals("401", report.params.get("errorCode"));
        assertEquals("anti", report.params.get("bizType"));
        assertTrue(report.params.get("requestUrl").endsWith(BEAT));
    }

    @Test
    public void countdownBeatsEveryIntervalFiresItemsAndEndsWithFinalBeat() {
        // The interval is 2 s, 5 s remain, and there is one countdown item at moment 3.
        start("{'code':202,'result':{'token':'t1','interval':2,'time_remaining':5,"
                + "'countdown':[{'type':1,'moment':3,'content':'还剩3秒','buttons':[{'name':'退出','func':'exit_game'}]}]}}",
                () -> timer.running);
        // Later beats get a reply that changes nothing, so only the countdown item can open the
        // dialog.
        server.reply(BEAT, json(QUIET));
        TestSupport.idle();
        assertNull(anti());
        advance(1);
        // Within one simulated second the item's moment comes up and the second beat goes out.
        TestSupport.await(() -> anti() != null && beats().size() == 2);
        assertEquals("还剩3秒", text(anti().publicPolicyView));
        advance(3);
        // The third beat comes at the next interval and the fourth is the final one, sent when
        // time runs out.
        TestSupport.await(() -> beats().size() == 4);
        assertFalse(timer.running);
        // Four more seconds plus a real pause show that no beat follows the final one.
        advance(4);
        sleep(200);
        TestSupport.idle();
        // Worked playtimes: 0 at the start, 2 and 4 at each 2 s interval, and 5 when the 5 s ran
        // out.
        assertEquals(Arrays.asList("0", "2", "4", "5"), playtimes());
    }

    @Test
    public void countdownRunsAgainAfterAZeroIntervalOrALostNetwork() {
        // A zero interval stops the countdown at its first tick; the next reply's interval starts it again.
        start("{'code':200,'result':{'token':'t1','interval':0,'time_remaining':600}}",
                () -> timer.interval == 0 && timer.finished);
        // A nonzero interval in the next reply starts the count again, so elapsed grows.
        beat("{'code':200,'result':{'token':'t2','interval':60,'time_remaining':600}}", () -> timer.elapsed > 0);

        // Without the network the countdown stops; the next reply starts it again.
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the next tick stops the countdown.
        shadowOf(cm).setActiveNetworkInfo(null);
        advance(1);
        int stopped = timer.elapsed;
        advance(2);
        // Two more seconds offline leave elapsed unchanged.
        assertEquals(stopped, timer.elapsed);
        shadowOf(cm).setActiveNetworkInfo(online);
        beat("{'code':200,'result':{'token':'t3','interval':60,'time_remaining':600}}", () -> timer.elapsed > stopped);
    }

    @Test
    public void dialogButtonsRunTheirFuncs() {
        start("{'code':202,'result':{'token':'t1','interval':60,'time_remaining':600," + REAL_NAME_POPS + "}}",
                () -> anti() != null);
        AntiAddictionDialog dialog = anti();
        // With two buttons, the first goes in the negative slot and the second in the positive
        // slot.
        assertEquals("稍后", text(dialog.negativeButton));
        assertEquals("去认证", text(dialog.positiveButton));

        // wssfxx without the host app: the ID web page for this user
        dialog.positiveButton.performClick();
        // No host app is installed yet, so wssfxx opens the ID web dialog.
        TestSupport.await(() -> authWeb() != null);
        // The URL carries the game, user and token from setUp, with the query spelled exactly as
        // shown.
        assertTrue(shadowOf(authWeb().webView).getLastLoadedUrl().contains("idcard.php?orientaion=0&gameId=g1&uid=u1&type=1&token=tok1"));
        authWeb().dismiss();

        // wssfxx with the host app at 237: its ID screen; a false status shows the message
        PackageInfo host = new PackageInfo();
        host.packageName = "com.xmcy.hykb";
        host.versionCode = 237;
        // Installing the host package at version 237 makes the same button start the host's ID
        // screen instead.
        shadowOf(activity.getPackageManager()).installPackage(host);
        // The previous click was moments ago, so the guard is zeroed again.
        AppHelper.lastClickTime = 0;
        dialog.positiveButton.performClick();
        Intent idScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xmcy.hykb.app.ui.idcard.IdCardActivity", idScreen.getComponent().getClassName());
        assertEquals("u1", idScreen.getStringExtra("uid"));
        assertEquals("g1", idScreen.getStringExtra("app_id"));
        // Request code 1002 with status false only shows msg as a toast, and the same dialog
        // stays.
        dialog.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("status", false).putExtra("msg", "认证失败"));
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, anti());
        // a true status sends a beat and closes the dialog; this reply brings the prompt back
        dialog.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("status", true));
        // The start reply is still queued, so this beat brings back a new dialog instance.
        TestSupport.await(() -> beats().size() == 2 && anti() != null && anti() != dialog);
        assertNotEquals("t1", lastBeat("token"));

        // exit_popup: the type 2 item becomes the float tip, 2008 is reported, the dialog closes
        anti().negativeButton.performClick();
        TestSupport.await(() -> anti() == null);
        assertTrue(manager.floatTip.shown);
        assertEquals("未实名", text(manager.floatTip.contentView.findViewById(AppHelper.getIdResId(activity, "tv_tip"))));
        // So far only 2008 has been reported.
        assertEquals(Arrays.asList(2008), events);

        // exit_game: the login is cleared, 2005 is reported and the app exits
        beat("{'code':201,'result':{'token':'t2','interval':60,'time_remaining':60,"
                + "'pop_config':[{'type':1,'content':'时间已到','buttons':[{'name':'退出','func':'exit_game'}]}]}}",
                () -> anti() != null);
        // With one button, it sits in the negative slot.
        anti().negativeButton.performClick();
        assertNull(AppSession.LoginHolder.INSTANCE.user);
        assertNull(manager.dataStore.token);
        assertEquals(Arrays.asList(2008, 2005), events);
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill of this process id.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatTipShowsTextOpensLinkClosesByButtonAndByTime() {
        start("{'code':202,'result':{'token':'t1','interval':60,'time_remaining':600,'pop_config':[{'type':2,"
                + "'content':'已玩<b>1小时</b>','link':{'name':'查看','url_info':{'url':'https://example.com/f'}}}]}}",
                () -> manager.floatTip != null && manager.floatTip.shown);
        FloatWindow tip = manager.floatTip;
        View content = tip.contentView;
        // HTML tags in the content are rendered, leaving only their text.
        assertEquals("已玩1小时", text(content.findViewById(AppHelper.getIdResId(activity, "tv_tip"))));
        View detail = content.findViewById(AppHelper.getIdResId(activity, "tv_detail"));
        assertEquals("查看", text(detail));

        detail.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link opens as an ACTION_VIEW intent on its url.
        assertEquals("https://example.com/f", open.getDataString());

        content.findViewById(AppHelper.getIdResId(activity, "iv_close")).performClick();
        assertFalse(tip.shown);
        // The close button hides the tip and drops the manager's reference to it.
        assertNull(manager.floatTip);

        // Showing the stored pop again builds a new tip.
        manager.showPopConfig(manager.dataStore.popList.get(0));
        assertTrue(manager.floatTip.shown);
        // The tip hides itself at about 3 s: it is still shown at 2.9 s and gone by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(manager.floatTip.shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(manager.floatTip.shown);

        // A later float reuses the window and opens its own link
        tip = manager.floatTip;
        beat("{'code':202,'result':{'token':'t2','interval':60,'time_remaining':600,'pop_config':[{'type':2,"
                + "'content':'已玩2小时','link':{'name':'规则','url_info':{'url':'https://example.com/g'}}}]}}",
                () -> manager.floatTip.shown);
        // A timed hide keeps the manager's reference, so the next float reuses the same window.
        assertSame(tip, manager.floatTip);
        detail = tip.contentView.findViewById(AppHelper.getIdResId(activity, "tv_detail"));
        assertEquals("规则", text(detail));
        detail.performClick();
        assertEquals("https://example.com/g", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void realNameWebCallbacksCloseDialogsAndBeat() {
        start("{'code':202,'result':{'token':'t1','interval':60,'time_remaining':600," + REAL_NAME_POPS + "}}",
                () -> anti() != null);
        // Beats after the start get a reply that opens nothing new.
        server.reply(BEAT, json(QUIET));
        // Called directly, as the web page would call it through the bridge.
        H5Bridge bridge = new H5Bridge(activity);

        anti().positiveButton.performClick();
        TestSupport.await(() -> authWeb() != null);
        // onRealNameClose hides the web dialog and sends a beat, while the prompt stays open.
        bridge.onRealNameClose(0, "");
        TestSupport.await(() -> authWeb() == null && beats().size() == 2);
        assertNotNull(anti());

        AppHelper.lastClickTime = 0;
        anti().positiveButton.performClick();
        TestSupport.await(() -> authWeb() != null);
        // A callback with code 100 closes both dialogs and sends a third beat.
        bridge.onRealNameCallback(100, "ok");
        TestSupport.await(() -> authWeb() == null && anti() == null && beats().size() == 3);
    }

    // region helpers

    /** Starts the anti-addiction flow with the first beat answered by reply. */
    private void start(String reply, BooleanSupplier done) {
        // Queued before startFcm, so the first beat gets this reply.
        server.reply(BEAT, json(reply));
        manager.startFcm(activity, user);
        TestSupport.await(done);
    }

    /** Sends one beat answered by reply. */
    private void beat(String reply, BooleanSupplier done) {
        server.reply(BEAT, json(reply));
        // Passing the current elapsed seconds sends one beat now, outside the interval schedule.
        manager.onBeat(timer.elapsed);
        TestSupport.await(done);
    }

    private static String json(String quoted) {
        // Single quotes keep the JSON readable in Java literals. Every single quote becomes a
        // double quote, so texts cannot contain one.
        return quoted.replace('\'', '"');
    }

    private List<SdkServer.Request> beats() {
        return server.requests(BEAT);
    }

    private String lastBeat(String param) {
        List<SdkServer.Request> list = beats();
        // Returns the newest recorded beat; the list must not be empty.
        return list.get(list.size() - 1).params.get(param);
    }

    /** The playtime of each beat, sorted: beats sent together may reach the server in either order. */
    private List<String> playtimes() {
        List<String> list = new ArrayList<>();
        for (SdkServer.Request r : beats()) {
            list.add(r.params.get("playtime"));
        }
        Collections.sort(list);
        return list;
    }

    /** The anti-addiction dialog on screen, or null. */
    private AntiAddictionDialog anti() {
        AntiAddictionDialog d = (AntiAddictionDialog) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:anti");
        // A fragment whose dialog is gone or hidden counts as absent.
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    /** The ID web dialog on screen, or null. */
    private AuthWebDialog authWeb() {
        AuthWebDialog d = (AuthWebDialog) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:auth.web");
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void advance(int seconds) {
        // Runs the tasks due within the simulated span without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void sleep(long ms) {
        // Real time, for the server threads; an interrupt is restored on the thread.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // endregion
}
