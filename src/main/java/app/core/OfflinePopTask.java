package app.core;

/**
 * Run when the network is lost or a heartbeat fails: shows the reply's offline pop-up, if one came.
 */
public class OfflinePopTask implements Runnable {
    public final AntiAddictionManager manager;

    public OfflinePopTask(AntiAddictionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Nothing is shown when the reply carried no offline pop-up.
        if (manager.dataStore.offlinePop != null) {
            manager.showPopConfig(manager.dataStore.offlinePop);
        }
    }
}
