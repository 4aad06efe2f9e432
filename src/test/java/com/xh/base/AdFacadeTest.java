/*
 * Robolectric tests of the static AdFacade, mostly driven through MainActivity. They cover the
 * privacy-dialog confirm that starts the ad provider, the reward-video event sequence, listener
 * and init callbacks, and permission results. They also cover the policy pages opened from dialog
 * links, ad kinds that are not provided, and the AdContainer and AdEventListener helpers. State
 * lives in AdFacade's static fields and maps, UnionAdProvider.instance, the activities' static
 * self-references and shared preferences. resetStatics empties all of these after each test and is
 * also called by MainActivityTest.
 */
package com.xh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.TestSupport;
import app.core.AppHelper;
import app.core.PrivacyDialog;
import app.core.UnionAdProvider;

import com.gzqy.dwzz.hykb.R;
import com.m3839.fcm.sdk.LaunchActivity;

import core.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {
    /**
     * Granted before MainActivity starts, so confirming the privacy dialog goes straight to
     * starting the provider without a permission request.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    /**
     * Event strings in the order the callbacks fire.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The server comes first, as the SDK's URLs are fixed when its classes load.
        TestSupport.server();
        // An empty game id makes the union SDK stop before going online; its start is MainActivityTest's.
        AdFacade.findSdkConfig("好游快爆安卓").params.put("gameId", "");
    }

    @After
    public void tearDown() {
        resetStatics();
    }

    /** Clears the app's static state, which the test sandbox keeps from one test to the next. */
    public static void resetStatics() {
        // Nulls the activity, config and ad SDK references through reflection, since the facade
        // exposes no reset.
        for (String f : new String[]{"currentActivity", "appConfig", "adSdk"}) {
            ReflectionHelpers.setStaticField(AdFacade.class, f, null);
        }
        // The ad maps and SDK config map are emptied in place, so the facade keeps the same map
        // objects.
        for (String f : new String[]{"sdkConfigs", "bannerAds", "videoAds", "interstitialAds",
                "feedsAds", "fullscreenAds", "appBoxAds"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(AdFacade.class, f)).clear();
        }
        UnionAdProvider.instance = null;
        MainActivity.mainActivity = null;
        LaunchActivity.launchActivity = null;
        // commit() writes synchronously, so the next test starts with no stored privacy
        // confirmation and sees the dialog again.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppHelper.getPrefsName(), 0).edit().clear().commit();
    }

    /** MainActivity on first start (privacy dialog up), with the permissions it asks for granted. */
    private MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog confirmPrivacy() {
        // The privacy dialog is the most recent one shown by MainActivity's first start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_enter).performClick();
        // Returned so callers can check it closed.
        return dialog;
    }

    private static boolean logged(String msg) {
        // Exact match on the message under the "xhapp" tag, not a substring.
        return ShadowLog.getLogsForTag("xhapp").stream().anyMatch(l -> msg.equals(l.msg));
    }

    /**
     * Records "event:ready", e.g. "load:true".
     */
    private final AdModule.AdCallback callback = (event, ready, message) -> events.add(event + ":" + ready);

    private final AdFacade.AdListener appListener = new AdFacade.AdListener() {
        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }
    };

    @Test
    public void rewardVideoLoadsShowsAndReloads() {
        startMain();
        confirmPrivacy();
        // Creating a reward video returns a handle but reports nothing yet.
        assertNotNull(AdFacade.createVideo("v", "slot", callback));
        assertTrue(events.isEmpty());
        AdFacade.closeVideo("v");
        // Closing the video reports a ready load.
        assertEquals(List.of("load:true"), events);
        AdFacade.showVideo("v");
        // Showing runs show, complete and close, then a reload that first reports not ready and
        // then ready.
        assertEquals(List.of("load:true", "show:true", "complete:true", "close:true",
                "load:false", "load:true"), events);
        AdFacade.showVideo("none");
        // An unknown name adds no events and only logs.
        assertEquals(6, events.size());
        assertTrue(logged("video未创建：none"));
    }

    @Test
    public void appListenerHeldUntilInitThenAnsweredAtOnce() {
        startMain();
        // Before the privacy confirm the SDK is not up, so the listener is held and not answered.
        AdFacade.setAppListener(appListener);
        assertTrue(events.isEmpty());
        confirmPrivacy();
        // Init answers the held listener once.
        assertEquals(List.of("ready"), events);
        AdFacade.setAppListener(appListener);
        // Once init is done, each new listener is answered at once.
        assertEquals(List.of("ready", "ready"), events);
        ReflectionHelpers.setStaticField(AdFacade.class, "adSdk", null);
        AdFacade.setAppListener(appListener);
        // With no ad SDK the listener is told it failed.
        assertEquals(List.of("ready", "ready", "failed"), events);
    }

    @Test
    public void initSdkAlwaysCallsBack() {
        AdFacade.InitListener listener = () -> events.add("finished");
        startMain();
        AdFacade.initSdk(listener);
        ReflectionHelpers.setStaticField(AdFacade.class, "currentActivity", null);
        AdFacade.initSdk(listener);
        ReflectionHelpers.setStaticField(AdFacade.class, "adSdk", null);
        AdFacade.initSdk(listener);
        assertEquals(List.of("finished", "finished", "finished"), events);
    }

    @Test
    public void deniedOrUnknownPermissionResultOpensSettingsAndFinishes() {
        // A granted 0x400 result starting the provider is MainActivityTest's.
        int g = PackageManager.PERMISSION_GRANTED;
        // Case 0: request 0x400 with one denial. Case 1: everything granted but under the
        // unrecognised code 0x401.
        int[][] results = {{g, PackageManager.PERMISSION_DENIED, g}, {g, g, g}};
        int[] codes = {0x400, 0x401};
        for (int i = 0; i < 2; i++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onRequestPermissionsResult(codes[i], PERMS, results[i]);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // Both cases open the app-details settings page for the app's own package, finish the
            // activity and show a toast.
            assertEquals("package:com.gzqy.dwzz.hykb", settings.getDataString());
            assertTrue(activity.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        }
        // Neither case starts the provider, so adNative stays null.
        assertNull(UnionAdProvider.instance.adNative);
    }

    @Test
    public void privacyEnterStoresVersionAndStartsAds() {
        MainActivity activity = startMain();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // The confirmation is stored per version; nothing is stored before the click.
        assertFalse(PrivacyDialog.isVersionConfirmed(activity, 1));
        Dialog dialog = confirmPrivacy();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyDialog.isVersionConfirmed(activity, 1));
        // The click also writes a boolean confirmed flag in preferences.
        assertTrue((boolean) AppHelper.getValue(activity, "sp_privacy_confirmed", false));
        assertNotNull(UnionAdProvider.instance.adNative);
        // Confirming version 1 does not confirm version 2.
        assertFalse(PrivacyDialog.isVersionConfirmed(activity, 2));
        // A confirmed version skips the dialog on the next start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The count stays at 1, because the second start shows no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void policyPagesOpenFromDialogLinks() {
        Map<String, String> params = AdFacade.findSdkConfig("好游快爆安卓").params;
        // These values feed the privacy page: its URL and the fields injected into it.
        params.put("privacyUrl", "https://policy.example/p.html");
        params.put("appName", "App");
        params.put("company", "O'Co");
        params.put("contact", "c@x");
        MainActivity main = startMain();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        // The tips text carries two clickable spans; index 1 opens the privacy page and index 0
        // opens the terms page.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);

        links[1].onClick(tips);
        WebView web = webView(shadowOf(main).getNextStartedActivity(), PrivacyPolicyActivity.class);
        assertEquals("https://policy.example/p.html", shadowOf(web).getLastLoadedUrl());
        // Finishing the page load makes the activity load a javascript: URL filling in the
        // configured values.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://policy.example/p.html");
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        // Each value is single-quoted, and an apostrophe inside a value is escaped with a
        // backslash.
        assertTrue(script.contains("'App'") && script.contains("'O\\'Co'") && script.contains("'c@x'"));

        // An empty privacyUrl makes the page fall back to a built-in default address.
        params.put("privacyUrl", "");
        links[1].onClick(tips);
        web = webView(shadowOf(main).getNextStartedActivity(), PrivacyPolicyActivity.class);
        assertEquals("http://cdn.example/g/common/privacyandservice.html", shadowOf(web).getLastLoadedUrl());

        links[0].onClick(tips);
        web = webView(shadowOf(main).getNextStartedActivity(), TermsActivity.class);
        assertEquals("https://cdn.example/g/common/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
    }

    private static WebView webView(Intent intent, Class<? extends Activity> page) {
        // Checks which activity the link started, then builds it from that same intent.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        // The WebView is the first child of web_view_container.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    @Test
    public void unsupportedAdKindsReportNullOrFailureAndLog() {
        startMain();
        // Every create call for an ad kind this app does not provide returns null, and the
        // callback is not called.
        assertNull(AdFacade.createBanner("b", "id", callback, 1, 2, 3, 4));
        assertNull(AdFacade.createInterstitial("i", "id", callback));
        assertNull(AdFacade.createFullscreen("f", "id", callback));
        assertNull(AdFacade.createFeeds("d", "id", callback, 1, 2, 3, 4));
        assertNull(AdFacade.createAppBox("a", "id", callback));
        // Show, move and bounds calls on names that were never created only log.
        AdFacade.showBanner("b");
        AdFacade.moveBanner("b", 10);
        AdFacade.setBannerBounds("b", 1, 2, 0, 3, 4);
        AdFacade.showInterstitial("i");
        AdFacade.closeFullscreen("f");
        AdFacade.setFeedsBounds("d", 1, 2, 0, 3, 4);
        AdFacade.showAppBox("a");
        AdFacade.loadSplash("phone", null, message -> events.add("splash failed:" + message));
        // A splash load fails at once with an empty message.
        assertEquals(List.of("splash failed:"), events);
        assertTrue(logged("创建Banner失败：b") && logged("banner未创建：b") && logged("feeds未创建：d"));
        assertFalse(AdFacade.isBannerEnabled() || AdFacade.isInterstitialEnabled() || AdFacade.isFullscreenEnabled()
                || AdFacade.isFeedsEnabled() || AdFacade.isAppBoxEnabled() || AdFacade.isSplashEnabled()
                || AdFacade.isVideoEnabled() || AdFacade.isPaymentEnabled());
        // Of the feature checks, only reward is enabled.
        assertTrue(AdFacade.isRewardEnabled());
    }

    @Test
    public void adContainerHostsTheAdAndListenersLeaveTheBroadcast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Anonymous subclass used only to get an instance.
        AdContainer box = new AdContainer(activity) {
        };
        TextView ad = new TextView(activity);
        box.replaceContent(ad);
        // replaceContent puts the ad view directly inside the container view.
        assertEquals(box.getContainerView(), ad.getParent());
        box.setAlign(Gravity.BOTTOM);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) box.getContainerView().getLayoutParams()).gravity);
        box.hide();
        // hide() makes the container INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, box.getContainerView().getVisibility());

        AdEventListener listener = new AdEventListener() {
            @Override
            public void onCode(int code) {
                events.add("code:" + code);
            }
        };
        // A listener receives broadcasts as soon as it is constructed, with no register call.
        AdEventListener.broadcastCode(1);
        listener.unregister();
        AdEventListener.broadcastCode(2);
        // After unregister, code 2 is not delivered.
        assertEquals(List.of("code:1"), events);
    }
}
