package app.core;

/**
 * Delivers an error or status code to the init callback.
 */
public class InitResultRunnable implements Runnable {
    public final InitResponseHandler handler;

    public final int code;
    public final String message;
    public InitResultRunnable(InitResponseHandler handler, int code, String message) {
        this.handler = handler;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        final GameInit.InitCallback callback = handler.task.callback;
        // Without a callback the result is dropped. The callback must be an InitCallbackHandler.
        if (callback != null) {
            ((InitCallbackHandler) callback).onError(code, message);
        }
    }
}
