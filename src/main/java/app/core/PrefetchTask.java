package app.core;

/**
 * Run when the countdown loses the network: shows the reply's offline pop-up, if one came.
 */
public class PrefetchTask implements Runnable {
    public final AntiAddictionManager manager;

    public PrefetchTask(AntiAddictionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.dataStore.offlinePop != null) {
            manager.showPopConfig(manager.dataStore.offlinePop);
        }
    }
}
