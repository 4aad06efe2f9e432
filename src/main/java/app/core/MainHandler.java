package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main (UI) thread, whichever thread posts them.
 */
public class MainHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        // Always queued, even when called on the main thread; never runs inline.
        handler.post(runnable);
    }
}
