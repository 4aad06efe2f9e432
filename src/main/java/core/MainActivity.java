package core;

import android.content.Intent;
import android.os.Bundle;

import app.core.PrivacyDialog;

import com.unity3d.player.UnityPlayerActivity;
import com.xh.base.AdFacade;

/**
 * The game's main activity: loads the ad provider, asks for privacy consent until the policy
 * version is confirmed, then starts the ads; its lifecycle is forwarded to AdFacade.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Privacy policy version; any value but -1, which means nothing stored.
     */
    private static final long PRIVACY_VERSION = 1;

    /**
     * The live instance; LaunchActivity opens a new one only while this is null.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so LaunchActivity sees a live instance as soon as creation begins.
        mainActivity = this;
        // The provider is loaded only when AdFacade has none yet, so a recreated activity reuses
        // it.
        if (AdFacade.getAdSdk() == null) {
            AdFacade.loadAdSdk("app.core.UnionAdProvider");
        }
        // onCreate is forwarded whatever the consent state. initInActivity runs only once the
        // policy version is confirmed.
        AdFacade.onCreate(this);
        if (PrivacyDialog.isVersionConfirmed(this, PRIVACY_VERSION)) {
            AdFacade.initInActivity(this);
        } else {
            PrivacyDialog.show(this, PRIVACY_VERSION, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AdFacade.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdFacade.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdFacade.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdFacade.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdFacade.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AdFacade.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AdFacade.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdFacade.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // AdFacade is told before the static reference is cleared and before super.onDestroy.
        AdFacade.onDestroy(this);
        // Cleared only if it still points here, so a newer instance that already replaced it keeps
        // its reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
