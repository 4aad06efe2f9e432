package core;

import app.core.UserSession;

/**
 * Result of an interactive login; the user is null after a failure.
 */
public interface AuthCallback {
    /**
     * Check success before using user, which is null on failure.
     */
    void onResult(boolean success, int code, UserSession user);
}
