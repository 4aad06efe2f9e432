package app.core;

/**
 * Closes a float window when its display time is over, then tells the cancel listener.
 */
public class AutoDismissTask implements Runnable {

    public final FloatWindow window;
    public final CancelListener listener;

    public AutoDismissTask(FloatWindow window, CancelListener listener) {
        this.window = window;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Closes first, so the listener sees the window already gone; a null listener is skipped.
        window.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
