/*
 * Shows a login web page inside a dialog and ties it to the shared login session. onCreate
 * registers the dialog with AppSession. initContent configures a transparent WebView, exposes an
 * H5Bridge to page scripts and loads a login URL built from game info, choosing the test or live
 * host from DebugConfig. Pressing back dismisses and reports failure 2003. onDestroy tears the
 * WebView down and drops the session's dialog reference and callback.
 */
package sdk.account.login.ui.fragment;

import app.core.AppHelper;
import app.core.AppSession;
import app.core.H5Bridge;
import app.core.DebugConfig;
import app.core.Logger;
import app.core.GameInfo;

import android.app.DialogFragment;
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

import java.lang.ref.WeakReference;

public class LoginWebFragment extends BaseDialogFragment {
    /**
     * Assigned only in bindViews and used by initContent and onDestroy, so it is null until
     * bindViews has run.
     */
    public WebView webView;

    @Override
    public void bindViews(View view) {
        webView = view.findViewById(AppHelper.getIdResId(getActivity(), "webView"));
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public boolean onKeyBack() {
        // Dismisses first, then reports failure 2003 to the session so the login caller learns the
        // user left.
        dismissAllowingStateLoss();
        AppSession.LoginHolder.INSTANCE.notifyResult(false, 2003);
        return true;
    }

    @Override
    public void initContent() {
        AppHelper.configureWebView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both the colour and the background drawable's alpha are cleared, so no opaque backdrop
        // is drawn behind the page.
        webView.getBackground().setAlpha(0x00);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info("加载完成");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged and shown as a toast; the session is not notified
                // and the dialog stays open.
                Logger.info(error.toString());
                AppHelper.makeToast(getActivity(), "加载失败");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });

        H5Bridge h5Bridge = new H5Bridge(getActivity());
        // Page scripts reach the bridge by this exact name, so renaming it breaks their calls.
        webView.addJavascriptInterface(h5Bridge, "HykbJsInterface");

        // 加载登录页面
        String url = DebugConfig.useTestServer? "http://t.portal.example/sdk/login.php?orientaion=%s&gid=%s&key=%s&version=%s" : "https://www.portal.example/sdk/login.php?orientaion=%s&gid=%s&key=%s&version=%s";
        // The four %s slots are filled in order with orientation, app id, key and version.
        url = String.format(url, GameInfo.orientation, GameInfo.appId,  "YOUR_SDK_KEY", GameInfo.getVersion());
        webView.loadUrl(url);
    }

    @Override
    public void hideSystemUi() {
        // Sticky immersive mode with hidden navigation and fullscreen keeps the system bars
        // hidden; a swipe shows them only briefly.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public String getLayoutName() {
        return "hykb_login_web_fragment";
    }

    @Override
    public void initArgs() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this dialog with the session; onDestroy clears that registration again.
        AppSession.LoginHolder.INSTANCE.setLoginDialog(this);
    }

    @Override
    public void onDestroy() {
        // destory webview
        webView.clearCache(true);
        // Cache (including disk files), form data and history are cleared before destroy, so
        // nothing from the login page remains in WebView storage.
        webView.clearFormData();
        webView.clearHistory();
        webView.destroy();

        AppSession session = AppSession.LoginHolder.INSTANCE;
        WeakReference<DialogFragment> loginWebRef = session.loginDialogRef;
        // The callback is cleared only when a dialog reference exists; if loginDialogRef is
        // already null, the callback is left untouched.
        if (loginWebRef != null) {
            loginWebRef.clear();
            session.loginDialogRef = null;
            session.callback = null;
        }
        super.onDestroy();
    }
}
