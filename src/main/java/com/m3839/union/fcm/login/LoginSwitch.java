/*
 * Starts the login-switch request on a background executor and parses its JSON reply. The parsed
 * result is posted to the main thread as a LoginSwitchResponse.
 */
package com.m3839.union.fcm.login;

import app.core.DebugConfig;
import app.core.TaskExecutor;
import app.core.MainHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSwitch {

    // Marker type; results are handled through ControllerCallback
    public interface ResultCallback {
    }

    public static final String loginSwitchPath = DebugConfig.getUrl("game/init/loginSwitch");

    /**
     * Returns at once; the network call runs inside LoginSwitchRequest on the TaskExecutor.
     */
    public static void requestLoginSwitch(String gameId, final ResultCallback callback) {
        TaskExecutor.execute(new LoginSwitchRequest(gameId, callback));
    }

    /**
     * Throws JSONException when the reply is not a JSON object; a missing code gives 0, and a
     * missing data object gives null, which the response turns into default info.
     */
    public static void parseLoginSwitch(String result, final ResultCallback callback) throws JSONException {
        JSONObject response = new JSONObject(result);
        int code = response.optInt("code");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");

        MainHandler.post(new LoginSwitchResponse(data, code, callback, msg));
    }
}
