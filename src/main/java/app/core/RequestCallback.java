package app.core;

/**
 * Result of an HTTP request made by AppHelper. Called on the worker thread that ran the request.
 */
public interface RequestCallback {

    /**
     * HTTP 200 with the response body.
     */
    void onSuccess(String body);

    /**
     * Any other HTTP status (code and message), or -4000 with the exception message when the
     * request could not be made.
     */
    void onFailure(int code, String message);
}
