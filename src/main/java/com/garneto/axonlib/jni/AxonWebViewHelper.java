/*
 * Starts AxonWebViewActivity with the url and button flag packed in a Bundle under the extra
 * "bundle", and closes it with a broadcast. init must run first, because both calls use the stored
 * activity.
 */
package com.garneto.axonlib.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.webview.AxonWebViewActivity;

/**
 * Opens and closes the web view screen for the engine.
 */
public class AxonWebViewHelper
{
    static Activity sActivity;

    public static void init()
    {
        sActivity = AxonBaseActivity.gActivity;
    }

    public static void openWebView(String url, boolean showBtns)
    {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showBtns", showBtns);
        Intent intent = new Intent(sActivity, AxonWebViewActivity.class);
        intent.putExtra("bundle", bundle);
        sActivity.startActivity(intent);
    }

    public static void closeWebView()
    {
        // A plain broadcast with action AXON_CLOSE_WEBVIEW; any receiver registered for that
        // action gets it.
        sActivity.sendBroadcast(new Intent("AXON_CLOSE_WEBVIEW"));
    }
}
