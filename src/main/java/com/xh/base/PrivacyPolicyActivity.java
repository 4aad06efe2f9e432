/*
 * Shows the privacy policy in a WebView, taking its url and the app, company and contact texts
 * from the SDK config of the platform named by the xh_plat_name meta value. Once a page finishes
 * loading, injected JavaScript replaces the %应用%, %主体% and %联系% placeholders in the body with
 * those texts. onCreate sets the layout before loadPolicy, which looks up the container inside
 * that layout.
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

public class PrivacyPolicyActivity extends Activity {
    private final String locale = "zh-CN";
    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    private WebView webView;
    private FrameLayout container;

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first. If that were done last, it would also double the
        // backslashes just added: a'b would become a\\'b, and the quote would end the literal.
        // Done first, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void loadPolicy() {
        AdFacade.SdkConfig config = AdFacade.findSdkConfig(AppHelper.getMetaValue(this,"xh_plat_name"));
        String url = config.params.get("privacyUrl");
        // A missing or empty privacyUrl falls back to the default page.
        if(url==null||url.equals(""))
            url = "http://cdn.example/g/common/privacyandservice.html";
        // 创建一个WebView

        container =  findViewById(R.id.web_view_container);
        // Built with the application context, so the WebView does not keep this activity as its
        // context.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // JavaScript has to be enabled for the javascript: url issued in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("xhapp", "onPageFinished: "+url);
            if(config!=null)
            {
                String company = config.params.get("company");
                String app = config.params.get("appName");
                String contact = config.params.get("contact");
                // A missing entry is inserted as empty text.
                if(contact==null)contact  = "";
                if(app==null)app  = "";
                if(company==null)company  = "";

                Log.d("xhapp", "onPageFinished: "+company+" "+app+" "+contact);
                // Each replace uses a global regex, so every occurrence of a placeholder changes.
                // The values go through escapeJs so that quotes or newlines cannot break the
                // single-quoted literals.
                webView.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('body')[0].innerHTML = document.getElementsByTagName('body')[0].innerHTML.replace(/%应用%/g, '"+escapeJs(app)+"');" +
                        "document.getElementsByTagName('body')[0].innerHTML = document.getElementsByTagName('body')[0].innerHTML.replace(/%主体%/g, '"+escapeJs(company)+"');" +
                        "document.getElementsByTagName('body')[0].innerHTML = document.getElementsByTagName('body')[0].innerHTML.replace(/%联系%/g, '"+escapeJs(contact)+"');" +
                        "" +
                        "" +
                        "" +
                        "  })()");
            }
            super.onPageFinished(view, url);
        }
            });
        container.addView(webView);


        // 获取当前语言
        String language = AppHelper.getLanguage(this);

        Log.i(TAG, "当前语言："+language);
        // The language is only logged; both branches load the same url.
        if ("zh-CN".equals(language)) {
            webView.loadUrl(url);
        } else {

            webView.loadUrl(url);
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        loadPolicy();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the container before destroy is called on it.
        this.container.removeAllViews();
        webView.destroy();
    }
}
