/*
 * Bridge object whose @JavascriptInterface methods are called by a web page. Login results update
 * the AppSession singleton. Real-name results and closures post dialog dismissal to the main
 * thread and restart the AntiAddictionManager beat with CountdownTimer's elapsed value. Link
 * requests open the system browser using the stored context.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5与原生交互类
 */
public class H5Bridge {

    /**
     * Used only to open URLs in the browser.
     */
    public Context context;

    public H5Bridge(Context context) {
        this.context = context;
    }

    /**
     * 登录回调
     *
     * @param loginJson   登录结果 JSON
     * @param errno       错误码
     * @param msg         错误msg
     */
    @JavascriptInterface
    public void onLoginCallback(String loginJson, int errno, String msg) {
        Logger.info("H5", "code= " + errno + "json=" + loginJson + "====msg==" + msg);
        handleLoginResult(loginJson, errno, msg);
    }

    public void handleLoginResult(String loginJson, int errno, String msg) {
        // Errno 100 takes the login path. Any other code is reported as a failure with that code,
        // and the session is not reset.
        if (errno == 100) {
            // On errno 100, an empty or null payload does nothing: no login and no notification.
            if (!TextUtils.isEmpty(loginJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(loginJson);
                    // getString throws JSONException when a key is missing. Because the exception
                    // is caught below, the session is then neither reset nor logged in, and no
                    // result is sent.
                    String userId  = jsonObject.getString("userId");
                    String nick = jsonObject.getString("nick");
                    String token = jsonObject.getString("token");
                    String loginType = jsonObject.getString("loginType");
                    AppSession session = AppSession.LoginHolder.INSTANCE;
                    // The session is reset before login so that state from earlier logins is
                    // cleared.
                    session.reset();
                    session.login(userId, nick, loginType, token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppSession session = AppSession.LoginHolder.INSTANCE;
            session.notifyResult(false, errno);
        }
    }
    @JavascriptInterface
    public void onLoginClose() {
        Log.e("H5", "onLoginClose");
        final AppSession session = AppSession.LoginHolder.INSTANCE;
        session.reset();
        // Closing the page resets the session and reports failure with code 2003.
        session.notifyResult(false, 2003);
        // The page is closed on the UI thread, as after a successful login.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session.getLoginDialog() != null) {
                    session.getLoginDialog().dismissAllowingStateLoss();
                }
            }
        });
    }
    @JavascriptInterface
    public void onRealNameCallback(int errno, String message) {
        Logger.info("H5", "onRealNameCallback= " + errno + "===msg=" + message);
        // Runs the same dismissal as onRealNameResult.
        onRealNameResult(errno, message);
    }
    @JavascriptInterface
    public void onJumpToDownloadApp() {
        Logger.info("H5", "onJumpToDownloadApp= ");
        AppHelper.openUrlInBrowser(context,"https://m.3839.com/qd-pay.html");
    }
    @JavascriptInterface
    public void onRealNameClose(int errno, String message) {
        // Dialog work is posted through MainHandler because JavaScript interface calls arrive off
        // the UI thread.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
                manager.dismissDialogs();
                // Only the general dialogs are dismissed here, unlike onRealNameResult, which also
                // closes the anti dialog and the supplement dialog.
                manager.onBeat(CountdownTimer.getInstance().elapsed);
            }
        });
    }
    @JavascriptInterface
    public void onJumpToWeb(String url) {
        Logger.info("H5", "onJumpToWeb= "+url);
        AppHelper.openUrlInBrowser(context,url);
    }

    public void onRealNameResult(int code, String message) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
                manager.dismissAntiDialog();
                manager.dismissDialogs();
                // The supplement dialog is closed only when it exists and is visible.
                // dismissAllowingStateLoss lets it close even after the activity has saved its
                // state.
                if (null != manager.supplementDialog && manager.supplementDialog.isVisible()) {
                    manager.supplementDialog.dismissAllowingStateLoss();
                }
                manager.onBeat(CountdownTimer.getInstance().elapsed);
            }
        });
    }
}
