/*
 * Drives the app's launch flow under Robolectric and prints the text on screen at each step. The
 * launcher activity is built from the package's launch intent, then MainActivity is built from the
 * intent the launcher started. Its privacy dialog is confirmed, its permission request is granted,
 * and its login policy dialog fragment is awaited. Each step uses what the step before it left on
 * screen, so the order matters. The print helpers walk a view tree depth-first and output the
 * visible, non-empty text.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.TestSupport;

import com.gzqy.dwzz.hykb.R;
import com.m3839.fcm.sdk.LaunchActivity;

import core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sdk.server.SdkServer;

/**
 * The README's run: starts the app on Robolectric as its manifest joins it, with the SDK server
 * stand-in answering, and prints what the screen shows at each step.
 * Run it with: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        SdkServer server = TestSupport.server();
        // Set before launch so that a loginSwitch request made during startup gets this body and
        // not a 404.
        server.reply("game/init/loginSwitch", "{\"code\":1000,\"msg\":\"ok\",\"data\":{\"status\":1,"
                + "\"validity\":0,\"contentNet\":\"根据国家规定，游戏需实名认证后才能进入。\"}}");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // Robolectric records the launcher's started intent instead of opening it, so MainActivity
        // is built here from that intent.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Started: " + main.getClass().getName());

        Dialog privacy = ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btn_enter).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Robolectric does not deliver the permission result, so the grant is applied through the
        // shadow and the callback is called by hand. The fresh int array is all zeros, which is
        // PERMISSION_GRANTED for every permission.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The fragment may not exist yet when the callback returns, so this polls for the tag
        // before the next line looks it up.
        TestSupport.await(() -> main.getFragmentManager().findFragmentByTag("com.fcm.sdk:login.policy") != null);
        DialogFragment policy = (DialogFragment) main.getFragmentManager().findFragmentByTag("com.fcm.sdk:login.policy");
        print("Login policy dialog", policy.getDialog().getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println(title + ":");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
