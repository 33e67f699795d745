/*
 * Shows a full-screen WebView that loads the panel's "sport.php" page, with JavaScript and DOM
 * storage on and caching off. It passes the activity's back, pause, resume and destroy events to
 * that one WebView. The page loads only when the shared panel URL is set; otherwise the activity
 * closes itself.
 */
package com.fenvozo.livestore;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.PanelUrl;

public class SportActivity extends Activity {
    public WebView webView;

    /**
     * Back first walks the WebView's own history and only closes the activity once the page has
     * nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        WebView webView = this.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = new WebView(this);
        this.webView = view;

        view.setBackgroundColor(Color.BLACK);

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes each visit fetch the page from the network again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A plain WebViewClient keeps link navigation inside this WebView.
        view.setWebViewClient(new WebViewClient());
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        setContentView(view);
        view.requestFocus();

        // The view is already the content view, so a missing panel URL closes the activity at once
        // rather than leaving it blank.
        if (PanelUrl._panelUrl == null) {
            finish();
            return;
        }
        view.loadUrl(PanelUrl._panelUrl + "sport.php");
    }

    /**
     * The WebView is destroyed and the field cleared before super.onDestroy, so onPause and
     * onResume skip it if they run later.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }
}
