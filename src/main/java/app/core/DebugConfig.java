package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses and request headers of the SDK API.
 */
public class DebugConfig {
    /**
     * Default API base. The system property "sdk.base.url" replaces it.
     */
    public static final String DEFAULT_BASE_URL = "https://sdk.3839app.com/";
    /**
     * Paths have no leading slash, so a replacing base must end with '/'.
     */
    public static final String LOGIN_CHECK_PATH = "sdk/login/check";
    public static final String HEARTBEAT_PATH = "sdk/fcm/beat";

    /**
     * Picks the test addresses of the web pages; kept apart from Logger.debugEnabled.
     */
    public static boolean useTestServer = false;

    /**
     * base + path; the base is read on each call.
     */
    public static String getUrl(String path) {
        // Read on every call, so setting the property takes effect from the next request.
        return System.getProperty("sdk.base.url", DEFAULT_BASE_URL) + path;
    }

    /**
     * Headers sent with every API request; a new map each time.
     */
    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sdkVersion", GameInfo.getVersion());
        return headers;
    }
}
