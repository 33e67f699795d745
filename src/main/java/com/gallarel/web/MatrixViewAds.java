package com.gallarel.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallarel.Config.MatrixApi;

public class MatrixViewAds extends WebView {

    private static final String DEFAULT_URL = MatrixApi.mApiUrl + "allads.php";

    public MatrixViewAds(Context context) {
        super(context);
        init();
    }

    public MatrixViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixViewAds(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Ocultar fundo
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Configurações básicas
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        // Animação de fade ao carregar
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(0L);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(
                        "(function () { " +
                                "'use strict'; " +
                                "if (window.__libreHideWatermark) return; " +
                                "window.__libreHideWatermark = true; " +
                                "var target = /(?:www\\.)?vendor-site\\.example|(?:www\\.)?backend-host\\.example/i; " +
                                "function hide() { " +
                                "var nodes = document.querySelectorAll('.watermark, a, span, div, p'); " +
                                "for (var i = 0; i < nodes.length; i++) { " +
                                "var el = nodes[i]; " +
                                "var text = (el.textContent || '').trim(); " +
                                "if (text.length < 180 && target.test(text) && (el.children.length === 0 || el.classList.contains('watermark'))) { " +
                                "if (el.style.getPropertyValue('display') !== 'none') el.style.setProperty('display', 'none', 'important'); " +
                                "if (el.style.getPropertyValue('visibility') !== 'hidden') el.style.setProperty('visibility', 'hidden', 'important'); " +
                                "} " +
                                "} " +
                                "} " +
                                "hide(); " +
                                "if (document.documentElement && window.MutationObserver) { " +
                                "var observer = new MutationObserver(hide); " +
                                "observer.observe(document.documentElement, { childList: true, subtree: true, characterData: true, attributes: true, attributeFilter: ['style', 'class'] }); " +
                                "window.__libreWatermarkObserver = observer; " +
                                "} " +
                                "})();",
                        null
                );
                view.startAnimation(animation);
            }
        });

        // Carregar URL
        loadUrl(DEFAULT_URL);
    }

}
