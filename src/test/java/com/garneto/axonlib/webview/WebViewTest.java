/*
 * Robolectric tests for AxonWebViewActivity as opened and closed by AxonWebViewHelper commands
 * sent through Start.call. Robolectric only records activities that the game starts, so open()
 * takes the recorded intent and builds the web view screen from it. The tests then inspect the
 * AxonWebView placed in the screen's container and the counters kept by its shadow.
 */
package com.garneto.axonlib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garneto.axonlib.R;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Runs the line in the game, then starts the web view screen it asked for. */
    private static ActivityController<AxonWebViewActivity> open(String line) throws Exception {
        XialanActivity game = Start.launch().get();
        Start.call(line);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Checks that the command targeted the web view screen; setup then runs create, start and
        // resume with that intent.
        assertEquals(AxonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AxonWebViewActivity.class, intent).setup();
    }

    private static WebView webView(AxonWebViewActivity activity) {
        // The web view is taken as the first child of webViewContainer.
        return (WebView) ((RelativeLayout) activity.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    @Test
    public void openWebViewLoadsTheUrlWithOrWithoutButtons() throws Exception {
        // The URL is loaded with JavaScript enabled, and the trailing true or false decides
        // whether btnPanel is visible or gone.
        AxonWebViewActivity activity = open("AxonWebViewHelper.openWebView https://example.test/a true").get();
        WebView webView = webView(activity);
        assertTrue(webView instanceof AxonWebView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://example.test/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPanel).getVisibility());

        activity = open("AxonWebViewHelper.openWebView https://example.test/b false").get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnPanel).getVisibility());
    }

    @Test
    public void buttonsActOnTheWebView() throws Exception {
        AxonWebViewActivity activity = open("AxonWebViewHelper.openWebView https://example.test/a true").get();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries are pushed before the back and forward clicks, whose calls the
        // shadow counts.
        shadow.pushEntryToHistory("https://example.test/a");
        shadow.pushEntryToHistory("https://example.test/b");
        activity.findViewById(R.id.btnBackward).performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        activity.findViewById(R.id.btnForward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());

        // The reload count is read first and only the increase is checked, so reloads made before
        // the click do not matter.
        int reloads = shadow.getReloadInvocations();
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(reloads + 1, shadow.getReloadInvocations());

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWebViewFinishesTheOpenScreen() throws Exception {
        ActivityController<AxonWebViewActivity> controller = open("AxonWebViewHelper.openWebView https://example.test/a true");
        // The close request takes effect only after the main looper runs its queued work.
        Start.call("AxonWebViewHelper.closeWebView");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // After destroy, no receiver filtering for AXON_CLOSE_WEBVIEW is still registered on the
        // application.
        controller.destroy();
        assertEquals(0, shadowOf(controller.get().getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("AXON_CLOSE_WEBVIEW")).count());
    }

    @Test
    public void anIntentWithoutTheBundleFinishesTheScreen() {
        // Creating the screen with an empty intent, which lacks the expected bundle, finishes it
        // at once.
        AxonWebViewActivity activity = Robolectric.buildActivity(AxonWebViewActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
    }
}
