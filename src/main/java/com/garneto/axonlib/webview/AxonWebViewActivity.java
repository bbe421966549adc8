/*
 * Hosts a full-screen web page in a title-less activity whose URL and button-panel visibility come
 * from a Bundle stored under the "bundle" intent extra. onCreate reads that bundle, builds the
 * navigation buttons, the web view and a close receiver in that order, then loads the URL. The
 * page is reloaded on every resume. The activity closes from the close button or from an
 * "AXON_CLOSE_WEBVIEW" broadcast, and onDestroy releases the web view and unregisters the
 * receiver.
 */
package com.garneto.axonlib.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garneto.axonlib.R;

public class AxonWebViewActivity extends Activity {
    /**
     * Both read once in onCreate; isShowBtns must be set before initButtons runs because that
     * method decides the panel's visibility from it.
     */
    private String mUrl;
    private WebView mWebView;
    private boolean isShowBtns;
    private RelativeLayout mWebViewContainer;
    private RelativeLayout mBtnContainer;
    /**
     * Non-null only while registered; removeReceiver uses this to tell whether unregistering is
     * still needed.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.axon_webview_root);
        try {
            // Reads the keys "url" and "showBtns" from the nested bundle; a missing "showBtns"
            // leaves the button panel hidden.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (null != bundle) {
                mUrl = bundle.getString("url");
                isShowBtns = bundle.getBoolean("showBtns",false);
            } else {
                // The receiver has not been registered yet, so this call does nothing; finishing
                // here skips init, leaving mWebView null so onDestroy skips the web view teardown.
                removeReceiver();
                finish();
                return;
            }
            // Must precede loadUrl, because mWebView is only created inside init.
            init();
            mWebView.loadUrl(mUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void init() {
        this.initButtons();
        this.initWebView();
        this.initBroadcastReceiver();
    }
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AXON_CLOSE_WEBVIEW");
        // Any broadcast with this action, from any sender reaching this context, unregisters the
        // receiver and closes the activity.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removeReceiver();
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, filter);
    }
    private void initButtons() {
        this.findViewById(R.id.btnBackward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mWebView) {
                    if(mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            }
        });
        this.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only acts once the web view exists, like the other buttons.
                if(null != mWebView) {
                    finish();
                }
            }
        });
        this.findViewById(R.id.btnForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mWebView) {
                    if(mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
            }
        });
        this.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mWebView) {
                    mWebView.reload();
                }
            }
        });

        mBtnContainer = this.findViewById(R.id.btnPanel);
        if(isShowBtns) {
            mBtnContainer.setVisibility(View.VISIBLE);
        } else {
            mBtnContainer.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        mWebViewContainer = this.findViewById(R.id.webViewContainer);
        // Built on the application context, not on this activity, then sized to fill its
        // container.
        mWebView = new AxonWebView(this.getApplicationContext());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mWebViewContainer.addView(mWebView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display loads the URL and then
        // reloads it.
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Blanks the page and clears history, then detaches the view from its container before
            // destroy(); nulling the field makes onResume and the buttons skip it afterwards.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        this.removeReceiver();
        super.onDestroy();
    }

    /**
     * mBtnContainer is set only in initButtons, so these two methods need init to have run first.
     */
    public void hideButtons() {
        mBtnContainer.setVisibility(View.GONE);
    }

    public void showButtons() {
        mBtnContainer.setVisibility(View.VISIBLE);
    }

    private void removeReceiver() {
        // Resetting the field to null means unregisterReceiver runs at most once per registration,
        // even though both the broadcast path and onDestroy call this.
        if (mBroadcastReceiver != null) {
            this.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
