/*
 * Shows a fixed terms page in a WebView placed in the layout's container. The device language is
 * looked up and logged, but both branches load the same url. JavaScript stays at the WebView
 * default.
 */
package com.xh.base;

import app.core.AppHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.gzqy.dwzz.hykb.R;

public class TermsActivity extends Activity {

    private final String locale = "zh-CN";
    private static final String TAG = TermsActivity.class.getSimpleName();
    private WebView webView;
    private FrameLayout container;
    private void loadTerms() {

        // 创建一个WebView
        container =  findViewById(R.id.web_view_container);
        // Built with the application context, so the WebView does not keep this activity as its
        // context.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        container.addView(webView);

        // 获取当前语言
        String language = AppHelper.getLanguage(this);

        Log.i(TAG, "当前语言："+language);
        if ("zh-CN".equals(language)) {
            webView.loadUrl("https://cdn.example/g/common/privacy-policy.html");
        } else {

             webView.loadUrl("https://cdn.example/g/common/privacy-policy.html");
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        loadTerms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown order as the privacy screen: detach the WebView first, then destroy it.
        this.container.removeAllViews();
        this.webView.destroy();
    }
}
