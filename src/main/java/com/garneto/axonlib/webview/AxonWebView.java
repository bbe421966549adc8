/*
 * Builds the view used for in-game web pages.
 */
package com.garneto.axonlib.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that opens links inside itself.
 */
public class AxonWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public AxonWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient, even the default one, keeps link navigation inside this view
        // instead of handing it to an outside browser.
        setWebViewClient(new WebViewClient());
    }
}
