/*
 * Starts game initialization: init queues an InitTask on TaskExecutor. The reply returns through
 * parseInit, which posts code, msg and the data object as an InitResponseTask via MainHandler.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInit {
    public static final String INIT_URL = DebugConfig.getUrl("game/init");
    public interface InitCallback {
    }

    /**
     * 初始化方法
     * @param gameId 游戏id
     * @param callback 接口回调
     */
    public static void init(String gameId , InitCallback callback) {
        InitTask task = new InitTask(gameId, callback);
        TaskExecutor.execute(task);
    }

    /**
     * Throws JSONException for text that isn't a JSON object. Code defaults to 0, and a missing
     * "data" passes on null.
     */
    public static void parseInit(String data, InitCallback callback) throws JSONException {
        JSONObject jobj = new JSONObject(data);
        final int code = jobj.optInt("code");
        final String msg = jobj.optString("msg");
        final JSONObject rootObject = jobj.optJSONObject("data");
        MainHandler.post(new InitResponseTask(rootObject, code, callback, msg));
    }
}
