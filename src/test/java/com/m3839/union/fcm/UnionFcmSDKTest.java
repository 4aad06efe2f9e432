/*
 * Robolectric tests of UnionFcmSDK's public calls: initSDK, getUser, releaseSDK and setDebug. Each
 * test runs against a local SdkServer stub, and the canned reply stored for the loginSwitch path
 * decides which dialog or mode initSDK ends in. The tests observe results through the codes the
 * listener collects, dialog fragments found by tag, and the requests the server records. setUp
 * resets the controller singleton, login holder, event listener and logger flag. These are
 * process-wide statics that would otherwise carry one test's outcome into the next.
 */
package com.m3839.union.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.TextView;

import app.TestSupport;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.CountdownTimer;
import app.core.FcmSession;
import app.core.Logger;
import app.core.SdkEvents;
import app.core.UserSession;

import com.m3839.fcm.sdk.internal.ui.HykbFcmDialogActivity;
import com.m3839.union.fcm.login.FcmController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import sdk.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnionFcmSDKTest {

    /**
     * Server path of the login-switch request; tests reply on it and count requests to it to tell
     * whether initSDK went online.
     */
    private static final String SWITCH = "game/init/loginSwitch";

    private SdkServer server;
    /**
     * Callback codes in arrival order, compared against lists such as List.of(10001).
     */
    private final List<Integer> codes = new ArrayList<>();
    private final UnionFcmListener listener = (code, msg) -> codes.add(code);

    @Before
    public void setUp() {
        // The server first: the SDK's URLs are fixed when its classes load.
        server = TestSupport.server();
        FcmController controller = FcmController.Singleton.INSTANCE;
        // Starts in teen mode so that isTeenMode() returning false proves a status-1 reply
        // switched it off.
        controller.teenMode = true;
        controller.policyDialog = null;
        // A null switch info makes each initSDK take its decision from the reply it fetches
        // itself.
        controller.loginSwitchInfo = null;
        AppSession.LoginHolder.INSTANCE.reset();
        SdkEvents.EventHolder.INSTANCE.listener = null;
        Logger.debugEnabled = false;
    }

    /**
     * A fresh Activity taken through setup, so its fragment manager can host the SDK's dialog
     * fragments.
     */
    private Activity launch() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private UnionFcmParam param(String gameId) {
        return new UnionFcmParam.Builder().setGameId(gameId).setContact("c@mail.example").build();
    }

    /**
     * Returns null until a fragment with that tag is added; the tests poll it.
     */
    private static DialogFragment dialog(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static void setNetwork(Activity a, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only clears the active network; passing true leaves the current state as it is.
        if (!up) shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts initSDK against the given loginSwitch reply and waits until the request went out. */
    private Activity initWith(String reply) {
        server.reply(SWITCH, reply);
        Activity a = launch();
        // The count before the call lets the wait below notice this run's request even when
        // earlier tests already hit the same path.
        int before = server.requests(SWITCH).size();
        UnionFcmSDK.initSDK(a, param("g1"), listener);
        long end = System.currentTimeMillis() + 5000;
        // The request leaves off the test thread, so this polls for up to 5 s. On timeout it
        // returns anyway, and the caller's later await fails instead.
        while (server.requests(SWITCH).size() == before && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return a;
    }

    @Test
    public void initChecksGameIdAndNetwork() {
        // An empty game id is answered with code 10001 alone, before any network check.
        UnionFcmSDK.initSDK(launch(), param(""), listener);
        assertEquals(List.of(10001), codes);

        Activity offline = launch();
        setNetwork(offline, false);
        UnionFcmSDK.initSDK(offline, param("g1"), listener);
        TestSupport.idle();
        // Offline: the tip dialog appears, no code is added and no switch request is sent.
        assertNotNull(dialog(offline, "com.hykb.sdk:anti.tip"));
        assertEquals(List.of(10001), codes);
        assertTrue(server.requests(SWITCH).isEmpty());
    }

    @Test
    public void loginSwitchAnswers() {
        // 1101: config error dialog; its button exits.
        Activity a = initWith("{\"code\":1101,\"msg\":\"未开通\"}");
        // The fragment is found before its view is created, so the wait also requires getView() to
        // be non-null before any button is clicked.
        TestSupport.await(() -> dialog(a, "com.fcm.sdk:config.error") != null && dialog(a, "com.fcm.sdk:config.error").getView() != null);
        dialog(a, "com.fcm.sdk:config.error").getView()
                .findViewById(AppHelper.getIdResId(a, "dlg_btn_negative")).performClick();
        assertTrue(a.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Other error codes, an empty body and a broken body: the tip dialog.
        for (String reply : new String[]{"{\"code\":1001,\"msg\":\"sign\"}", "", "{broken"}) {
            Activity t = initWith(reply);
            TestSupport.await(() -> dialog(t, "com.hykb.sdk:anti.tip") != null);
        }

        // Status 1, validity 0: the policy dialog with contentNet; its button starts login.
        Activity p = initWith("{\"code\":1000,\"data\":{\"status\":1,\"content\":\"c\",\"validity\":0,\"contentNet\":\"请先认证\"}}");
        TestSupport.await(() -> dialog(p, "com.fcm.sdk:login.policy") != null && dialog(p, "com.fcm.sdk:login.policy").getView() != null);
        // Status 1 turns teen mode off, and the dialog shows contentNet rather than content.
        assertFalse(UnionFcmSDK.isTeenMode());
        android.view.View root = dialog(p, "com.fcm.sdk:login.policy").getView();
        assertEquals("请先认证", ((TextView) root.findViewById(AppHelper.getIdResId(p, "tv_content"))).getText().toString());
        root.findViewById(AppHelper.getIdResId(p, "tv_know")).performClick();
        // Clicking tv_know sends the first game/init request of this test.
        TestSupport.await(() -> server.requests("game/init").size() == 1);

        // Status 1 inside the validity window of the saved first login: login starts at once.
        String window = "{\"code\":1000,\"data\":{\"status\":1,\"validity\":7,\"contentNet\":\"n\"}}";
        // The reply stays on the server, so the 'out' run below gets the same validity of 7.
        server.reply(SWITCH, window);
        Activity in = launch();
        AppHelper.saveLoginState(in, "u1|2|tok");
        // The saved timestamp is in seconds and 3600 s old, which counts as inside validity 7.
        // Login starts without a dialog, raising game/init requests from 1 to 2.
        AppHelper.saveTimestamp(in, System.currentTimeMillis() / 1000 - 3600);
        UnionFcmSDK.initSDK(in, param("g1"), listener);
        TestSupport.await(() -> server.requests("game/init").size() == 2);
        assertNull(dialog(in, "com.fcm.sdk:login.policy"));

        // Outside it: the saved login is cleared and the policy dialog shown.
        Activity out = launch();
        AppHelper.saveLoginState(out, "u1|2|tok");
        // 8 × 86400 = 691200 s old counts as outside validity 7. The saved state is emptied, and
        // the count staying at 2 shows no login started.
        AppHelper.saveTimestamp(out, System.currentTimeMillis() / 1000 - 8 * 86400);
        UnionFcmSDK.initSDK(out, param("g1"), listener);
        TestSupport.await(() -> dialog(out, "com.fcm.sdk:login.policy") != null);
        assertEquals("", AppHelper.getLoginState(out));
        assertEquals(2, server.requests("game/init").size());

        // Another status: teen mode with the answer's content (offline, so no holiday fetch).
        Activity teen = initWith("{\"code\":1000,\"data\":{\"status\":0,\"content\":\"今日已达上限\"}}");
        // The network is cut only after initWith saw the switch request go out.
        setNetwork(teen, false);
        TestSupport.await(() -> UnionFcmSDK.isTeenMode());
        assertEquals("今日已达上限", FcmSession.InstanceHolder.INSTANCE.config.getContent());
        // Teen mode keeps the reply's content in FcmSession and starts HykbFcmDialogActivity.
        assertEquals(HykbFcmDialogActivity.class.getName(),
                shadowOf(teen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userReleaseAndDebug() {
        // With no user in the login holder, getUser returns null.
        assertNull(UnionFcmSDK.getUser());
        AppSession.LoginHolder.INSTANCE.user = new UserSession("u1", "nick1", "2", "tok1");
        UnionFcmUser user = UnionFcmSDK.getUser();
        assertEquals("u1", user.userId);
        assertEquals("nick1", user.nickname);
        assertEquals("tok1", user.token);
        assertEquals("2", user.platform);

        // Marks the event loop and countdown as running so releaseSDK has something to stop.
        SdkEvents.EventHolder.INSTANCE.isRunning.set(true);
        CountdownTimer.getInstance().start(60);
        UnionFcmSDK.releaseSDK();
        // releaseSDK clears the user, the event running flag and the countdown timer in one call.
        assertNull(UnionFcmSDK.getUser());
        assertFalse(SdkEvents.EventHolder.INSTANCE.isRunning.get());
        assertFalse(CountdownTimer.getInstance().running);

        UnionFcmSDK.setDebug(true);
        assertTrue(Logger.debugEnabled);
        UnionFcmSDK.setDebug(false);
        assertFalse(Logger.debugEnabled);
    }
}
