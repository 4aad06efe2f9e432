/*
 * Builds and sends the signed login-switch request for one game id. It runs on the TaskExecutor
 * and hands the reply to a LoginSwitchCallback that keeps this request as its owner.
 */
package com.m3839.union.fcm.login;

import app.core.AppHelper;
import app.core.DebugConfig;
import app.core.SignHelper;

import java.util.HashMap;
import java.util.Map;

public final class LoginSwitchRequest implements Runnable {

    public final String gameId;
    public final LoginSwitch.ResultCallback callback;

    public LoginSwitchRequest(String gameId, LoginSwitch.ResultCallback callback) {
        this.gameId = gameId;
        this.callback = callback;
    }

    @Override
    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // The user id is fixed to "0" for this request.
        String userId = "0";
        // The signature covers the game id, user id, path and the same timestamp sent as the time
        // parameter, so both must use this one value.
        String sign = SignHelper.sign(gameId, userId, "game/init/loginSwitch", String.valueOf(currentTimeMillis));
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("time", currentTimeMillis);
        params.put("sign", sign);

        // Common headers from DebugConfig go alongside the form parameters.
        Map<String, String> commonParams = DebugConfig.headers();
        AppHelper.postRequest(LoginSwitch.loginSwitchPath,
                params,
                commonParams,
                new LoginSwitchCallback(this));
    }
}
