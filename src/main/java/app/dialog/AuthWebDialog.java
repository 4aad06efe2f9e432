/*
 * Shows a full-screen WebView that loads the identity verification page for the logged-in user and
 * exposes an H5Bridge object to the page's JavaScript. initContent configures the WebView, builds
 * the URL from GameInfo and the session user, and loads it. The back key closes the dialog and
 * reports event 2008. The dialog holds the manager's secondary dialog slot from onCreate until
 * onDestroy, which also tears down the WebView.
 */
package app.dialog;

import app.core.AntiAddictionManager;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.DebugConfig;
import app.core.H5Bridge;
import app.core.Logger;
import app.core.GameInfo;
import app.core.SdkEvents;
import app.core.UserSession;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.ui.base.dialog.BaseDialogFragment;

public class AuthWebDialog extends BaseDialogFragment {

    public WebView webView;


    @Override
    public void hideSystemUi() {
        // IMMERSIVE_STICKY keeps the status and navigation bars hidden, letting a swipe show them
        // only briefly before they hide again.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public String getLayoutName() {
        return "hykb_addiction_auth_web_dialog_fragment";
    }

    @Override
    public void bindViews(View view) {
        webView = view.findViewById(AppHelper.getIdResId(getActivity(), "webView"));
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initArgs() {

    }

    @Override
    public boolean onKeyBack() {
        dismissAllowingStateLoss();
        SdkEvents.EventHolder.INSTANCE.report(2008, "防沉迷弹窗的关闭");
        return true;
    }

    @Override
    public void initContent() {
        AppHelper.configureWebView(webView);
        // Setting both the background color and the background alpha makes the page draw over the
        // dialog without an opaque backdrop.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Logger.info("加载完成");
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Logs the error text, or a fixed message when error is null; the page is left as
                // is.
                Logger.info(new StringBuilder("onReceivedError：").append(error != null ? error.toString(): "网页加载失败").toString());
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors cancel the load instead of proceeding.
                handler.cancel();
            }

        });
        H5Bridge h5Bridge = new H5Bridge(getActivity());
        webView.addJavascriptInterface(h5Bridge, "HykbJsInterface");
        // Requires a logged-in user, since userId, type and token are read from it to build the
        // URL.
        UserSession user = AppSession.LoginHolder.INSTANCE.user;
        // DebugConfig.useTestServer selects the host; the five placeholders are filled in order
        // with orientation, app id, user id, user type and token.
        String url = String.format(DebugConfig.useTestServer
                        ? "http://test.sdk.example/sdk/idcard.php?orientaion=%s&gameId=%s&uid=%s&type=%s&token=%s"
                        : "https://www.sdk.example/sdk/idcard.php?orientaion=%s&gameId=%s&uid=%s&type=%s&token=%s",
                GameInfo.orientation, GameInfo.appId, user.userId, user.type, user.token);

        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntiAddictionManager.InstanceHolder.INSTANCE.setSecondaryDialog(this);

    }
    @Override
    public void onDestroy() {
        // The WebView is cleared and destroyed before the manager slot is released and before
        // super.onDestroy.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.destroy();

        AntiAddictionManager manager = AntiAddictionManager.InstanceHolder.INSTANCE;
        if( manager.secondaryDialog != null ){
            manager.secondaryDialog.clear();
            manager.secondaryDialog = null;
        }

        super.onDestroy();
    }
}
