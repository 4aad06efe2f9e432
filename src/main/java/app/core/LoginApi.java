/*
 * Checks a cached login with the server. request builds a signed form from the game id, user id,
 * type, token and time, posts it through AppHelper, and turns the reply into one of the three
 * Callback outcomes. Parsing runs on the request's worker thread; only the callback call is posted
 * to the main thread.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import sdk.account.login.ui.model.TipInfo;

/**
 * Server check of a login (sdk/login/check). The callback runs on the main thread.
 */
public class LoginApi {

    public interface Callback {
        void onSuccess();

        void onFailure(int code, String message);

        /**
         * The server refused the account and sent a tip to show.
         */
        void onBanned(int code, TipInfo tipInfo);
    }

    /**
     * Signed POST of the user; code 1000 is success, a reply with data.tip is a ban, anything else
     * (transport errors included) a failure.
     */
    public static void request(GameInitInfo config, UserSession user, final Callback callback) throws JSONException {
        // The same millisecond value goes into the form and, as a string, into the signature.
        long time = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gameId", GameInfo.appId);
        map.put("userId", user.userId);
        map.put("type", user.type);
        map.put("token", user.token);
        map.put("time", time);
        map.put("sign", SignHelper.sign(GameInfo.appId, user.userId, DebugConfig.LOGIN_CHECK_PATH, String.valueOf(time)));

        AppHelper.postRequest(DebugConfig.getUrl(DebugConfig.LOGIN_CHECK_PATH), map, DebugConfig.headers(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                final int code;
                final String msg;
                final JSONObject tip;
                try {
                    // Because of the import, this is org.json's JSONObject, not the same-named
                    // class in this package.
                    JSONObject jobj = new JSONObject(response);
                    // optInt gives 0 for a missing code, so such a reply never counts as success.
                    code = jobj.optInt("code");
                    msg = jobj.optString("msg");
                    JSONObject data = jobj.optJSONObject("data");
                    tip = data != null ? data.optJSONObject("tip") : null;
                } catch (JSONException e) {
                    // An unreadable body goes through this callback's own onFailure with code -1,
                    // so it also reaches the caller on the main thread.
                    onFailure(-1, e.getMessage());
                    return;
                }
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1000 wins even if a tip was sent; a missing tip field gives empty
                        // text or action 0.
                        if (code == 1000) {
                            callback.onSuccess();
                        } else if (tip != null) {
                            callback.onBanned(code, new TipInfo(tip.optString("content"),
                                    tip.optString("negative_text"), tip.optInt("negative_action"),
                                    tip.optString("positive_text"), tip.optInt("positive_action")));
                        } else {
                            callback.onFailure(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, message);
                    }
                });
            }
        });
    }
}
