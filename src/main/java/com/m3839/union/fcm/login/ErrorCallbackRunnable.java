/*
 * Carries an error code and message from LoginSwitchCallback to the main thread. When run, it
 * finds the request's callback through its owner chain and passes the error to it.
 */
package com.m3839.union.fcm.login;

public class ErrorCallbackRunnable implements Runnable {

    public final LoginSwitchCallback owner;
    public final int code;
    public final String message;

    public ErrorCallbackRunnable(LoginSwitchCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // The cast requires the callback to be a ControllerCallback; a null callback is skipped.
        LoginSwitch.ResultCallback callback = owner.owner.callback;
        if (callback != null) {
            ((ControllerCallback) callback).handleError(code, message);
        }
    }
}
