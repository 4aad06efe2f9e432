package app.core;

/**
 * Counts down the wait before the play window opens (heartbeat code 203), once a second on
 * CountdownTimer.handler. Each second the listener gets the seconds left; at zero it gets the
 * action call, which starts a new heartbeat.
 */
public class FcmPoller {
    public int delay;
    public BeatListener listener;
    public boolean running;
    public boolean stopped;

    public static class InstanceHolder {
        public final static FcmPoller INSTANCE = new FcmPoller();
    }

    public Runnable beatTask = new Runnable() {
        @Override
        public void run() {
            // Checked first, so after stop() the task ends even if it was already running or
            // queued.
            if (stopped) {
                return;
            }
            // A delay of 3 reports 3, 2 and 1 a second apart, then the action call about 3 s after
            // the first report.
            if (delay <= 0) {
                running = false;
                // listener must be set before the task first runs.
                listener.onStateChanged(true, 0);
                return;
            }
            listener.onStateChanged(false, delay);
            delay--;
            CountdownTimer.handler.postDelayed(this, 1000);
        }
    };

    public void stop() {
        stopped = true;
        running = false;
        CountdownTimer.handler.removeCallbacks(beatTask);
    }

    public interface BeatListener {
        /**
         * @param isAction      true once the wait is over
         * @param remainSeconds seconds left to wait
         */
        void onStateChanged(boolean isAction, int remainSeconds);

        /**
         * @param body the heartbeat reply
         * @param url  the request address
         */
        void onResponse(String body, String url);
    }
}
