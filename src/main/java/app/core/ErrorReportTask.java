package app.core;

/**
 * 上报错误信息到回调处<br>
 */
public class ErrorReportTask implements Runnable {

    public final HolidayIndexFetcher listenerHolder;

    public final Exception error;

    @Override
    public void run() {
        // Nothing is reported when no listener is set; otherwise the listener gets code 2000.
        HolidayCallback appListener = this.listenerHolder.callback;
        if(appListener != null) {
            String message = this.error.getMessage();

            appListener.onFailed(2000, message);
        }
    }

    public ErrorReportTask(HolidayIndexFetcher listenerHolder, Exception e) {
        this.listenerHolder = listenerHolder;
        this.error = e;
    }
}
