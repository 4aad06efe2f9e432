/*
 * Runs on TaskExecutor and sends the signed game/init request for one game id. It passes itself to
 * InitResponseHandler so the reply can reach its callback.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public final class InitTask implements Runnable {
    public final String gameId;

    public final GameInit.InitCallback callback;

    @Override
    public void run() {
        // One millisecond timestamp feeds both the signature and the "time" field, so the two
        // match.
        long time = System.currentTimeMillis();

        final String sign = SignHelper.sign(gameId , "0", "game/init", String.valueOf(time));
        Map<String, Object> map = new HashMap<String,Object>();

        map.put("gameId", gameId);
        map.put("time", time);
        map.put("sign", sign);

        AppHelper.postRequest(GameInit.INIT_URL, map, DebugConfig.headers(), new InitResponseHandler(this));
    }

    public InitTask(String gameId, GameInit.InitCallback callback) {
        this.gameId = gameId;
        this.callback = callback;
    }
}
