/*
 * Robolectric tests of app start-up. They check that MyApplication loads its SDK configuration and
 * that the launcher activity opens MainActivity only once. They also check the first-start chain:
 * privacy dialog, then permission request, then ad provider, then the union SDK's loginSwitch
 * request. tearDown reuses AdFacadeTest.resetStatics so static state from one test does not leak
 * into the next.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import app.TestSupport;
import app.core.PrivacyDialog;
import app.core.UnionAdProvider;

import com.gzqy.dwzz.hykb.R;
import com.m3839.fcm.sdk.LaunchActivity;
import com.xh.base.AdFacade;
import com.xh.base.AdFacadeTest;
import com.xh.sdk.haoyoukuaibao.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        AdFacadeTest.resetStatics();
    }

    @Test
    public void processStartLoadsConfigAndOnlyLogsMissingEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application class, which loads the configuration
        // during its own onCreate.
        assertTrue(app instanceof MyApplication);
        assertNotNull(AdFacade.findSdkConfig("好游快爆安卓").params.get("gameId"));

        // Points the xh_plat_name meta-data at a name with no configuration entry before running
        // onCreate again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("xh_plat_name", "none");
        app.onCreate();
        // The missing entry is only logged; onCreate does not throw.
        assertTrue(ShadowLog.getLogsForTag("xhapp").stream().anyMatch(l -> "没有配置none".equals(l.msg)));
    }

    @Test
    public void launcherOpensMainActivityOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity records itself in a static field when created.
        assertSame(main, MainActivity.mainActivity);

        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // A second launch finds MainActivity already set, so it finishes without starting
        // anything.
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());

        // exit() clears both static activity references.
        second.exit();
        assertNull(MainActivity.mainActivity);
        assertNull(LaunchActivity.launchActivity);
    }

    @Test
    public void firstStartAsksPrivacyThenPermissionsThenStartsProvider() {
        SdkServer server = TestSupport.server();
        // Status 1 leads the union SDK to its policy dialog rather than teen mode.
        server.reply("game/init/loginSwitch", "{\"code\":1000,\"data\":{\"status\":1}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());

        dialog.findViewById(R.id.btn_enter).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x400, request.requestCode);
        // The enter click only requests permissions with code 0x400; the provider is not started
        // yet.
        assertNull(UnionAdProvider.instance.adNative);

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(0x400, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertNotNull(UnionAdProvider.instance.adNative);
        TestSupport.await(() -> !server.requests("game/init/loginSwitch").isEmpty());
        // The loginSwitch request carries the game id from the loaded configuration.
        assertEquals(AdFacade.findSdkConfig("好游快爆安卓").params.get("gameId"),
                server.requests("game/init/loginSwitch").get(0).params.get("gameId"));
        // The switch reply opens the union SDK's policy dialog; waiting for it leaves nothing in flight.
        TestSupport.await(() -> activity.getFragmentManager().findFragmentByTag("com.fcm.sdk:login.policy") != null);
    }
}
