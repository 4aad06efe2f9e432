/*
 * A splash activity that consumes back and home key presses; returning true skips the default
 * handling, so back does not close it.
 */
package com.xh.base;

import android.app.Activity;
import android.view.KeyEvent;

public class BaseSplashActivity extends Activity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
