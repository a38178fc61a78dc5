/*
 * Shows a FAQ page in a WebView. The server URL comes from a preference or the default string,
 * with language, country, manufacturer and a fixed version code as query values. Script is off for
 * remote pages. When loading fails, the client turns script on and loads a bundled error page.
 * That page calls FaqJsBridge.refresh, which turns script off and reloads the FAQ URL on the main
 * thread.
 */
package com.bralerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.utils.CountryUtils;

public class FaqActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private Handler handler;

    @Override
    public String getScreenName() {
        return "FAQ";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_faq);
        webView = (WebView) findViewById(R.id.web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        // Script starts off; the error handling in FaqWebViewClient is the only place that turns
        // it on.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(false);
        webView.setWebViewClient(new FaqWebViewClient());
        // Registered before any page loads, so the error page can call Android.refresh().
        webView.addJavascriptInterface(new FaqJsBridge(this), "Android");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Built in onPostCreate, after the WebView is set up; url is kept in a field so refresh
        // can load it again.
        url = getFaqServerUrl() + "/assets/getAssets?packageName=com.emoji.ikeyboard&lang=" +
            getResources().getConfiguration().locale.getLanguage() + "&country=" + CountryUtils.getCountry() + "&version=16003&phone=" + Build.MANUFACTURER + "&type=faq";
        webView.loadUrl(url);
    }

    /** The FAQ server's base URL: the "pref_faq_server_url" setting, else the configured default. */
    private String getFaqServerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_faq_server_url", getString(R.string.faq_server_url));
    }

    /**
     * JSInterface
     */
    public class FaqJsBridge {
        Context context;

        FaqJsBridge(Context context) {
            this.context = context;
        }

        /**
         * Interface methods are called off the main thread, so the WebView work is posted to the
         * handler that onCreate created on the main thread.
         */
        @JavascriptInterface
        public void refresh() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.getSettings().setJavaScriptEnabled(false);
                            webView.loadUrl(url);
                        }
                    }
                });
            }
        }
    }

    public static class FaqWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the bundled error page finishes loading, fills its message through showMessage
            // with the localized title, message and retry label.
            if ("file:///android_asset/network_error.html".equals(url)) {
                view.loadUrl("javascript:showMessage('"
                    + view.getResources().getString(R.string.faq_error_title)
                    + "','" + view.getResources().getString(R.string.faq_error_message)
                    + "','" + view.getResources().getString(R.string.online_retry_btn) + "')");
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The check keeps a failure on the error page itself from loading that page again in a
            // loop.
            if (!"file:///android_asset/network_error.html".equals(failingUrl)) {
                // Only the app's own error page runs script and reaches the bridge; pages from the
                // network get neither.
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl("file:///android_asset/network_error.html");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
