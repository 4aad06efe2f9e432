package app.core;

/**
 * Request signature: the MD5 of gameId, userId, path and time joined.
 */
public class SignHelper {

    public static String sign(String gameId, String userId, String path, String time) {
        // Fields are joined with no separator in this order, and a null argument joins as the text
        // "null".
        return AppHelper.md5(gameId + userId + path + time);
    }
}
