/*
 * Gives the SDK info, debug and error logging; the one-argument info uses the shared TAG, and the
 * others take the caller's tag.
 */
package app.core;

import android.util.Log;

/**
 * SDK log. Prints through android.util.Log only while debugEnabled is set (UnionFcmSDK.setDebug).
 */
public class Logger {
    public static final String TAG = "m3839";
    /**
     * Defaults to false, so nothing prints until it is set.
     */
    public static boolean debugEnabled;

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
