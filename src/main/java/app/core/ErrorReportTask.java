package app.core;

/**
 * 上报错误信息到回调处<br>
 */
public class ErrorReportTask implements Runnable {

    public final ExceptionCallback listenerHolder;

    public final Exception error;

    @Override
    public void run() {
        // Nothing is reported when no listener is set; otherwise the listener must be a
        // FcmManagerTag and gets code 2000.
        HolidayCallback appListener = this.listenerHolder.outer.listener;
        if(appListener != null) {
            String message = this.error.getMessage();

            ((FcmManagerTag) appListener).onError(2000, message);
        }
    }

    public ErrorReportTask(ExceptionCallback listenerHolder, Exception e) {
        this.listenerHolder = listenerHolder;
        this.error = e;
    }
}
