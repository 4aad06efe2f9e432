package core;

import app.core.UserSession;

/**
 * Result of the login flow started by the SDK entry: a user (null asks for an interactive login)
 * or an event code.
 */
public interface LoginListener {
    /**
     * A null user means no saved login, and an interactive login should follow.
     */
    void onSuccess(UserSession userSession);

    void onError(int code, String msg);
}
