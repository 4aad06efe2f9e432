package app.core;

import android.content.Context;

/**
 * Game info shared by the whole SDK, set by saveGameInfo and the game/init reply.
 */
public class GameInfo {
    /**
     * The SDK version sent to the server in the sdkVersion header.
     */
    public static final String VERSION = "1.0.0";

    public static String appId;
    /**
     * -1 until saveGameInfo sets it, so readers can tell "unset" from 0 (landscape).
     */
    public static int orientation = -1;
    /**
     * 1 when the SDK runs inside the union anti-addiction entry.
     */
    public static int env;
    /**
     * Always an application context (see saveGameInfo), so this static field does not keep an
     * activity alive.
     */
    public static Context context;
    public static String policyText;
    public static String warmTipText;

    public static String getVersion() {
        return VERSION;
    }

    /**
     * ctx must not be null. Each call overwrites all three values.
     */
    public static void saveGameInfo(Context ctx, String gameId, int orientation) {
        appId = gameId;
        GameInfo.orientation = orientation;
        context = ctx.getApplicationContext();
    }
}
