/*
 * Robolectric tests for the login flow against a local SdkServer stub: game init, the authorize
 * screen round trip through another app, the web login page and its bridge callbacks, the login
 * check request, and the ban tip dialog with its actions. The tests drive shared singletons
 * (AppSession.LoginHolder, FcmController.Singleton, SdkEvents.EventHolder), so setUp resets their
 * fields before each test and points the controller's listener at the fcm list. Results are read
 * from three places: recorded listener strings, requests captured by the server, and fragments
 * found by tag in the activity. Asynchronous steps are waited for with TestSupport.await or
 * flushed with TestSupport.idle.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.m3839.union.fcm.UnionFcmParam;
import com.m3839.union.fcm.impl.FcmLoginListener;
import com.m3839.union.fcm.login.FcmController;
import com.m3839.union.fcm.login.LoginCallback;
import com.m3839.union.fcm.login.LoginResultCallback;
import com.m3839.union.fcm.login.LoginSwitchInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import core.AuthCallback;
import core.LoginListener;
import sdk.account.login.ui.fragment.AuthorizeFragment;
import sdk.account.login.ui.fragment.LoginWebFragment;
import sdk.account.login.ui.fragment.TipDialogFragment;
import sdk.account.login.ui.model.TipInfo;
import sdk.server.SdkServer;

/** Login and game init (issue 10): game/init, authorize screen, web login, login check, ban tip. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Path of the login check call; each test sets its own reply for it.
     */
    private static final String CHECK = DebugConfig.LOGIN_CHECK_PATH;
    /**
     * User data as the web login bridge passes it; the token tk3 must appear in the check request.
     */
    private static final String USER_JSON = "{\"userId\":\"u3\",\"nick\":\"n3\",\"token\":\"tk3\",\"loginType\":\"2\"}";

    private SdkServer server;
    private Activity activity;
    private FcmController controller;
    /** What the game's listener got, as "code:msg". */
    private final List<String> fcm = new ArrayList<>();
    /** What an AuthCallback got, as "success:code". */
    private final List<String> results = new ArrayList<>();
    /**
     * Shared AuthCallback that records each result in results.
     */
    private final AuthCallback recorder = (success, code, user) -> results.add(success + ":" + code);

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Fixed replies for the heartbeat and log endpoints let background calls succeed; beatFor
        // and the report checks inspect these requests later.
        server.reply(DebugConfig.HEARTBEAT_PATH, "{\"code\":100,\"message\":\"ok\",\"result\":{\"token\":\"t\",\"interval\":60}}");
        server.reply("sdkLog/", "{\"code\":1000}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Zeroed here, and again before every repeated login call in the tests, so that an earlier
        // call's time cannot block the next one.
        AppHelper.lastClickTime = 0;
        // These singletons outlive a single test, so every field an earlier test may have set is
        // nulled.
        AppSession session = AppSession.LoginHolder.INSTANCE;
        session.user = null;
        session.callback = null;
        session.lastUserId = null;
        session.activity = null;
        session.bannedTipDialog = null;
        session.tipDialogRef = null;
        session.loginDialogRef = null;
        controller = FcmController.Singleton.INSTANCE;
        controller.activity = activity;
        controller.config = new UnionFcmParam.Builder().setGameId("g1").build();
        controller.listener = (code, msg) -> fcm.add(code + ":" + msg);
        controller.policyDialog = null;
        controller.loginSwitchInfo = new LoginSwitchInfo(1, "game", "net", 0);
        SdkEvents events = SdkEvents.EventHolder.INSTANCE;
        events.activity = activity;
        // Game init results pass through a LoginCallback into the same controller, so they also
        // reach fcm.
        events.listener = new LoginCallback(controller);
        events.config = null;
        // With initialized false, login has to request game/init first.
        events.initialized.set(false);
        // Saves game id g1, which then appears as gameId in the init request, the authorize intent
        // and the log reports.
        GameInfo.saveGameInfo(activity, "g1", 0);
    }

    @Test
    public void gameInitOpensLoginOrLogsInFromSavedStateOrReportsCode() {
        // A code other than 1000 from game/init is passed to the game's listener as code:msg.
        server.reply("game/init", "{\"code\":1001,\"msg\":\"sign\"}");
        controller.login();
        TestSupport.await(() -> fcm.contains("1001:sign"));
        assertEquals("g1", server.requests("game/init").get(0).params.get("gameId"));

        // 1000 and nothing saved: config filled, the login page opens
        server.reply("game/init", "{\"code\":1000,\"data\":{\"gameName\":\"G\",\"gameIcon\":\"I\",\"validity\":7,"
                + "\"close\":{\"content\":\"policy\",\"tips\":\"warm\"}}}");
        // With no saved login, a 1000 reply stores the game config and the policy and tip texts,
        // then opens the web login fragment.
        controller.login();
        TestSupport.await(() -> loginWeb() != null);
        assertEquals("G", SdkEvents.EventHolder.INSTANCE.config.gameName);
        assertTrue(SdkEvents.EventHolder.INSTANCE.initialized.get());
        assertEquals("policy", GameInfo.policyText);
        assertEquals("warm", GameInfo.warmTipText);
        loginWeb().dismiss();
        TestSupport.idle();

        // from_paid with nothing saved: no user, so the login page again
        activity.getSharedPreferences(AppHelper.getPrefsName(), 0).edit().putBoolean("from_paid", true).commit();
        // Reset so this second call is not dropped for following the first too closely.
        AppHelper.lastClickTime = 0;
        controller.login();
        TestSupport.await(() -> loginWeb() != null);
        loginWeb().dismiss();
        TestSupport.idle();
        // Cleared so the flag does not affect the saved-login case below.
        activity.getSharedPreferences(AppHelper.getPrefsName(), 0).edit().putBoolean("from_paid", false).commit();

        // a saved login inside the validity window logs in without asking
        AppHelper.saveLoginState(activity, "u1|1|tok1");
        // A timestamp 60 seconds in the past falls inside the validity window, so the saved login
        // is checked with the server and the page is not shown. The check request shows how the
        // saved state splits: userId u1 and token tok1.
        AppHelper.saveTimestamp(activity, System.currentTimeMillis() / 1000 - 60);
        server.reply(CHECK, "{\"code\":1000}");
        controller.login();
        TestSupport.await(() -> fcm.contains("100:Login Success"));
        Map<String, String> check = server.requests(CHECK).get(0).params;
        assertEquals("u1", check.get("userId"));
        assertEquals("tok1", check.get("token"));
        assertEquals("u1", AppSession.LoginHolder.INSTANCE.user.userId);
        // After login, a heartbeat is sent for the new user; beatFor scans the captured requests
        // for it.
        TestSupport.await(() -> beatFor("u1"));
        assertNull(loginWeb());
    }

    @Test
    public void authorizeScreenResultLogsInOrReportsCode() {
        // An installed host package plus a signature on the activity's own package leads
        // startLogin to the authorize screen of that package instead of the web page.
        PackageInfo host = new PackageInfo();
        host.packageName = "com.xmcy.hykb";
        host.versionCode = 237;
        shadowOf(activity.getPackageManager()).installPackage(host);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // Marks init as done, so startLogin goes straight to the login step.
        initialized();
        server.reply(CHECK, "{\"code\":1000}");

        AppSession.LoginHolder.INSTANCE.startLogin(activity, recorder);
        TestSupport.idle();
        // The request carries app_id and app_name, taken from the saved game id and the init
        // config.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.xmcy.hykb.app.ui.mine.AuthorizeUserActivity", request.getComponent().getClassName());
        assertEquals("g1", request.getStringExtra("app_id"));
        assertEquals("G", request.getStringExtra("app_name"));
        // Result code 100 with the user extras leads to a login check for u2 and then to true:100.
        shadowOf(activity).receiveResult(request, 100, new Intent().putExtra("user_info_sdk_id", "u2")
                .putExtra("user_info_sdk_token", "tk2").putExtra("user_info_sdk_type", "1").putExtra("user_info_sdk_nick", "n2"));
        TestSupport.await(() -> results.contains("true:100"));
        assertEquals("u2", server.requests(CHECK).get(0).params.get("userId"));

        // Further results are fed straight into the fragment. 100 without a token gives 2004, 2002
        // with a fail message gives 2002, and a cancel gives 2003.
        AuthorizeFragment fragment = (AuthorizeFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:login");
        fragment.onActivityResult(1001, 100, new Intent().putExtra("user_info_sdk_id", "u2"));
        fragment.onActivityResult(1001, 2002, new Intent().putExtra("user_info_sdk_failmsg", "denied"));
        fragment.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("true:100", "false:2004", "false:2002", "false:2003"), results);
        // The first log report carries errorCode 100, bizType login and the game id.
        TestSupport.await(() -> !server.requests("sdkLog/").isEmpty());
        Map<String, String> report = server.requests("sdkLog/").get(0).params;
        assertEquals("100", report.get("errorCode"));
        assertEquals("login", report.get("bizType"));
        assertEquals("g1", report.get("gameId"));
    }

    @Test
    public void webLoginLogsInReportsErrnoAndCloseShowsPolicyAgain() {
        initialized();
        server.reply(CHECK, "{\"code\":1000}");
        AppSession session = AppSession.LoginHolder.INSTANCE;
        // The bridge's callbacks are called directly, in place of script calls from the page.
        H5Bridge bridge = new H5Bridge(activity);

        session.startLogin(activity, new LoginResultCallback(controller));
        TestSupport.await(() -> loginWeb() != null);
        // A 100 result with user JSON leads to the check with tk3, reports login success and
        // closes the page.
        bridge.onLoginCallback(USER_JSON, 100, "");
        TestSupport.await(() -> fcm.contains("100:login success") && loginWeb() == null);
        assertEquals("tk3", server.requests(CHECK).get(0).params.get("token"));

        AppHelper.lastClickTime = 0;
        session.startLogin(activity, new LoginResultCallback(controller));
        TestSupport.await(() -> loginWeb() != null);
        // An error result reaches the listener as its own code with the message login failed, and
        // the page stays open until it is closed below.
        bridge.onLoginCallback("", 2010, "bad");
        assertTrue(fcm.contains("2010:login failed"));

        // Closing the page dismisses it and shows the policy fragment again. fcm stays at 2
        // entries, so closing adds no listener event.
        bridge.onLoginClose();
        TestSupport.await(() -> loginWeb() == null && activity.getFragmentManager().findFragmentByTag("com.fcm.sdk:login.policy") != null);
        assertEquals(2, fcm.size());
    }

    @Test
    public void loginCheckStoresLoginOrReportsFailureOrShowsBanTip() {
        AppSession session = AppSession.LoginHolder.INSTANCE;
        session.activity = activity;
        session.callback = recorder;
        server.reply(CHECK, "{\"code\":1000}");
        // Check code 1000 stores the user, answers true:100 and starts heartbeats for u4.
        session.login("u4", "n4", "1", "tk4");
        TestSupport.await(() -> results.contains("true:100") && beatFor("u4"));

        // the next start restores that login
        session.reset();
        final List<UserSession> restored = new ArrayList<>();
        SdkEvents.EventHolder.INSTANCE.listener = new LoginListener() {
            @Override
            public void onSuccess(UserSession user) {
                restored.add(user);
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        // autoLogin restores the stored login and passes it to the events listener with all four
        // fields intact.
        session.autoLogin(activity, new FcmLoginListener(controller));
        TestSupport.await(() -> !restored.isEmpty());
        UserSession user = restored.get(0);
        assertEquals("u4|n4|1|tk4", user.userId + "|" + user.nick + "|" + user.type + "|" + user.token);

        // Check code 1002 maps to 2001 and leaves no session user.
        server.reply(CHECK, "{\"code\":1002,\"msg\":\"token\"}");
        session.login("u5", "n5", "1", "bad");
        TestSupport.await(() -> results.contains("false:2001"));
        assertNull(session.user);

        // Code 1201 carries a tip whose content and button texts fill the ban dialog. The saved
        // login state is cleared, and no AuthCallback result is added, so results stays at two
        // entries.
        server.reply(CHECK, "{\"code\":1201,\"data\":{\"tip\":{\"content\":\"封禁\",\"negative_text\":\"退出游戏\","
                + "\"negative_action\":20003,\"positive_text\":\"重试\",\"positive_action\":20004}}}");
        session.login("u6", "n6", "1", "tk6");
        // tipContentView is also awaited because the dialog's views exist only once it has been
        // created.
        TestSupport.await(() -> tipDialog() != null && tipDialog().tipContentView != null);
        TipDialogFragment tip = tipDialog();
        assertEquals("封禁", tip.tipContentView.getText().toString());
        assertEquals("退出游戏", tip.negativeButton.getText().toString());
        assertEquals("重试", tip.positiveButton.getText().toString());
        assertEquals("", AppHelper.getLoginState(activity));
        assertEquals(2, results.size());
    }

    @Test
    public void tipDialogActionsReachTheHub() {
        final List<String> events = new ArrayList<>();
        SdkEvents.EventHolder.INSTANCE.listener = new LoginListener() {
            @Override
            public void onSuccess(UserSession user) {
                events.add("user:" + user);
            }

            @Override
            public void onError(int code, String msg) {
                events.add(String.valueOf(code));
            }
        };
        // Action 20004 below runs game init again, so its reply is set first.
        server.reply("game/init", "{\"code\":1000,\"data\":{\"gameName\":\"G\"}}");

        TipDialogFragment tip = showTip();
        // 20002 opens a browser on a fixed page. 20004 runs init again and ends in onSuccess with
        // a null user while the dialog stays added. 20001, 20006 and 20003 each remove the dialog,
        // and 20003 also finishes the activity. The events list at the end fixes the order of all
        // listener calls.
        tip.handleAction(20002);
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://m.portal.example/qd-pay.html", browser.getDataString());
        tip.handleAction(20005);
        tip.handleAction(20004);
        TestSupport.await(() -> events.contains("user:null"));
        assertEquals("g1", server.requests("game/init").get(0).params.get("gameId"));
        assertTrue(tip.isAdded());
        tip.handleAction(20001);
        TestSupport.idle();
        assertNull(tipDialog());

        showTip().handleAction(20006);
        TestSupport.idle();
        assertNull(tipDialog());

        // Reset so that the last action is handled no matter how soon it follows the previous one.
        AppHelper.lastClickTime = 0;
        showTip().handleAction(20003);
        TestSupport.idle();
        assertNull(tipDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("2006", "user:null", "2009", "2007", "2005"), events);
    }

    @Test
    public void cachedLoginReportsSuccessAtOnce() {
        // A user already in the session cuts login short: success is reported synchronously and
        // game/init is never requested.
        AppSession.LoginHolder.INSTANCE.user = new UserSession("u7", "n7", "1", "tk7");
        controller.login();
        assertEquals(Arrays.asList("100:Login Success"), fcm);
        assertTrue(server.requests("game/init").isEmpty());
    }

    @Test
    public void loginWithListenerReportsTheFailureCode() {
        // With init not done and no user, loginWithListener reports -2 at once.
        AppSession.LoginHolder.INSTANCE.loginWithListener(activity, new FcmLoginListener(controller));
        assertEquals(Arrays.asList("-2:login failed"), fcm);
    }

    /**
     * Sets the state a successful game init leaves behind, so tests can start login without the
     * init request.
     */
    private void initialized() {
        SdkEvents events = SdkEvents.EventHolder.INSTANCE;
        events.config = new GameInitInfo();
        events.config.gameName = "G";
        events.initialized.set(true);
    }

    /**
     * Returns null once the fragment has been dismissed and the transaction has run.
     */
    private LoginWebFragment loginWeb() {
        return (LoginWebFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:login.web");
    }

    private TipDialogFragment tipDialog() {
        return (TipDialogFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:tip.banned");
    }

    /**
     * Shows a ban tip with both actions set to 0 and checks that it is attached and not being
     * removed, so each caller gets a live dialog.
     */
    private TipDialogFragment showTip() {
        AppSession.LoginHolder.INSTANCE.showBannedTip(activity, new TipInfo("tip", "no", 0, "yes", 0));
        TestSupport.idle();
        TipDialogFragment tip = tipDialog();
        assertNotNull(tip);
        assertFalse(tip.isRemoving());
        return tip;
    }

    /**
     * True if any captured heartbeat request carried this userId.
     */
    private boolean beatFor(String userId) {
        for (SdkServer.Request r : server.requests(DebugConfig.HEARTBEAT_PATH)) {
            if (userId.equals(r.params.get("userId"))) return true;
        }
        return false;
    }
}
