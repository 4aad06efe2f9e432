package app.core;

/**
 * Receives the teen-mode result codes (1001 closed, 1002 opened, 1003 contact empty, 1000 exit).
 */
public interface ResultCallback {
    void handleResult(int code, String msg);
}
