/*
 * Static helpers shared across the SDK, holding no state except the last tap time. Every
 * preference helper opens the same private preferences file and writes with commit, so each value
 * is on disk by the time the call returns. Requests go through postRequest, which builds a form
 * body, sends it on TaskExecutor and hands the reply to a RequestCallback through
 * handleAsyncResponse. sendHeartbeat builds the signed heartbeat on top of it and moves both
 * outcomes onto the main thread for AntiAddictionManager.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK utilities: resources, small UI helpers, device state, the preferences file with the saved
 * login, and HTTP requests.
 */
public class AppHelper {
    /**
     * Time of the last tap let through by isRapidTap; 0 lets the next tap through.
     */
    public static long lastClickTime;

    /**
     * Other code can reach the same file through getPrefsName.
     */
    private static final String PREFS_NAME = "sdk_prefs";
    /**
     * Holds the text built by encodeUserInfo.
     */
    private static final String KEY_LOGIN_STATE = "login_state";

    //region resources and UI

    public static int getIdResId(Context context, String name) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type,
        // and callers get that 0 back.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // The default display's size, which can leave out some system bars.
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for a tap within 500 ms of the last one let through; otherwise records this tap.
     */
    public static boolean isRapidTap() {
        long now = System.currentTimeMillis();
        // With lastClickTime 1000 and now 1400 the gap is 400, so this is true and lastClickTime
        // stays 1000; a tap at 1600 passes and becomes the new mark.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * No long press, so no selection or copy/paste menu.
     */
    public static void disableTextSelection(TextView textView) {
        textView.setLongClickable(false);
        // Returning false from onCreateActionMode stops any selection mode from starting, so no
        // menu appears even if selection is begun some other way than a long press.
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * JavaScript (the pages call HykbJsInterface) and DOM storage on; callers set the clients.
     */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * NEW_TASK, as the context may not be an Activity.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * Finishes the activity and ends the process.
     */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // finish only queues the close, so the process is killed right after, without waiting for
        // the activity to be destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //endregion

    //region device and app info

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * True when no foreground process holds this app's package.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // Only foreground processes count, and a process can host several packages, so each listed
        // package is checked against this app's.
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String name : info.pkgList) {
                    if (name.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True for a null context, so a caller without one does not stop on it.
     */
    public static boolean hasActiveNetwork(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the host app com.xmcy.hykb is installed with a versionCode of at least version.
     */
    public static boolean isVersionAtLeast(Context context, long version) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.xmcy.hykb", 0);
            // The installed versionCode is an int and is widened to long for the comparison.
            return info.versionCode >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0x100 always gives three hex digits, so dropping the first keeps a
                // leading zero: byte 0x0a gives "10a" and then "0a".
                sb.append(Integer.toHexString(0x0100 | (b & 0xff)).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Locale as "lang-COUNTRY", e.g. "zh-CN".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale with no country gives a trailing dash, for example "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * String value of an application meta-data entry, or null.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and Bundle.getString returns null
            // for a value that is not a string, such as a plain number.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    //endregion

    //region preferences

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Long, Boolean or (otherwise) String value, written at once.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Any type that is neither Long nor Boolean is stored as its string form: an Integer 5
        // becomes "5", and a null value becomes the text "null".
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so a read right after sees the value.
        editor.commit();
    }

    /**
     * Reads a value of the type of def (Long, Boolean or String).
     */
    public static Object getValue(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        // A null def falls through to getString with a null default.
        if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        }
        return sp.getString(key, (String) def);
    }

    /**
     * The saved login as "userId|type|token", or "" when none is saved.
     */
    public static String getLoginState(Context context) {
        return prefs(context).getString(KEY_LOGIN_STATE, "");
    }

    public static void saveLoginState(Context context, String state) {
        // Replaces any earlier saved login.
        prefs(context).edit().putString(KEY_LOGIN_STATE, state).commit();
    }

    public static String encodeUserInfo(UserSession user) {
        // The fields are joined with "|" in the order getLoginState documents.
        return user.userId + "|" + user.type + "|" + user.token;
    }

    public static void saveNickname(Context context, String nick) {
        prefs(context).edit().putString("nick", nick).commit();
    }

    /**
     * Time of the first login, in seconds.
     */
    public static void saveTimestamp(Context context, long seconds) {
        prefs(context).edit().putLong("timestamp", seconds).commit();
    }

    public static long getFirstTime(Context context) {
        // 0 when no first login has been saved.
        return prefs(context).getLong("timestamp", 0L);
    }

    /**
     * Forgets the saved login; the per-user idcard status stays.
     */
    public static void clearLoginInfo(Context context) {
        // A single editor, so all four keys go in one commit.
        prefs(context).edit()
                .remove(KEY_LOGIN_STATE)
                .remove("nick")
                .remove("accessToken")
                .remove("timestamp")
                .commit();
    }

    //endregion

    //region http

    /**
     * URL-encoded "k=v&k=v"; the literal "" for null or empty params.
     */
    public static String buildQueryString(Map<String, ?> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are encoded as UTF-8 form data, and a null value leaves the key
            // bare: {"a":"x y","b":null} gives "a=x+y&b=" (entry order follows the map's own
            // order).
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read that takes longer than 10 s throws SocketTimeoutException, which
        // postRequest reports as a failure.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        return con;
    }

    /**
     * HTTP 200 -> onSuccess(body), otherwise onFailure(status, message).
     */
    public static void handleAsyncResponse(HttpURLConnection con, RequestCallback cb) throws IOException {
        // Calling getResponseCode sends the request if it has not gone out yet, so this call
        // blocks until the status line arrives.
        int code = con.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // For any status but 200 the body is not read; only the status and its message reach
            // the callback.
            cb.onFailure(code, con.getResponseMessage());
            return;
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The body is collected in full before decoding, so a multi-byte UTF-8 character split
        // across two 4096-byte reads is still decoded whole.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        cb.onSuccess(out.toString("UTF-8"));
    }

    public static void closeConnection(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }

    /**
     * Form-urlencoded POST run on TaskExecutor; cb is called on that worker thread. A request that
     * cannot be made gives onFailure(-4000, message).
     */
    public static void postRequest(final String url, final Map<String, Object> params,
                                   final Map<String, String> headers, final RequestCallback cb) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    // The body is built before the connection is opened, so if encoding fails con
                    // is still null, and closeConnection allows for that.
                    byte[] body = buildQueryString(params).getBytes("UTF-8");
                    con = openHttpConnection(url);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    // Headers from the caller are set after this one, so a caller's Content-Type
                    // replaces it.
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            con.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // Opening the output stream connects, so every request property must be set
                    // before this step.
                    OutputStream os = con.getOutputStream();
                    os.write(body);
                    os.close();
                    handleAsyncResponse(con, cb);
                } catch (Exception e) {
                    // Any exception (bad URL, I/O, timeout) is reported as -4000 with the
                    // exception's message, which may be null.
                    cb.onFailure(-4000, e.getMessage());
                } finally {
                    // Runs on both paths, so the connection is released after success or failure.
                    closeConnection(con);
                }
            }
        });
    }

    /**
     * Anti-addiction heartbeat. The reply goes to AntiAddictionManager.onResponse on the main
     * thread; a failed beat counts in errorCount and shows the offline pop-up.
     */
    public static void sendHeartbeat(String appId, String userId, String token, long time) {
        // Final because the callback passes it to onResponse.
        final String url = DebugConfig.getUrl(DebugConfig.HEARTBEAT_PATH);
        // One millisecond timestamp is used for both the "time" field and the signature, so the
        // two match.
        String now = String.valueOf(System.currentTimeMillis());
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", appId);
        params.put("userId", userId);
        params.put("token", token);
        params.put("playtime", time);
        params.put("time", now);
        // The signature covers the game id, user id, heartbeat path and that same timestamp.
        params.put("sign", SignHelper.sign(appId, userId, DebugConfig.HEARTBEAT_PATH, now));
        postRequest(url, params, DebugConfig.headers(), new RequestCallback() {
            @Override
            public void onSuccess(final String body) {
                // The callback runs on the TaskExecutor worker, so the reply is posted to the main
                // thread before it reaches the manager.
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AntiAddictionManager.InstanceHolder.INSTANCE.onResponse(body, url);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.error("fcm", "heartbeat failed: " + code + ", " + message);
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
                        // The count goes up before the offline pop-up is shown, so the pop-up sees
                        // this failure already counted.
                        manager.errorCount++;
                        manager.showOfflinePop();
                    }
                });
            }
        });
    }

    //endregion
}
