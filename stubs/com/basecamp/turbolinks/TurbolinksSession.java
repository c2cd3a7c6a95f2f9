// Stand-in for turbolinks-android, which no registry here serves: written from the app's calls.
package com.basecamp.turbolinks;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's one web view, handed from screen to screen. Each screen sets itself as the activity and
 * adapter, and its TurbolinksView as the view, before it visits a location; the web view's events
 * go to the adapter of the latest visit.
 */
public class TurbolinksSession {
    private static TurbolinksSession defaultInstance;

    private final WebView webView;
    private Activity activity;
    private TurbolinksAdapter adapter;
    private TurbolinksView view;
    private boolean restoreWithCachedSnapshot;
    private String shownLocation;

    private TurbolinksSession(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link followed in the page: the app routes it
                adapter.visitProposedToLocationWithAction(url, "advance");
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                adapter.onPageFinished();
                adapter.visitCompleted();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame()) {
                    adapter.requestFailedWithStatusCode(response.getStatusCode());
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                adapter.onReceivedError(errorCode);
            }
        });
    }

    public static TurbolinksSession getDefault(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new TurbolinksSession(context.getApplicationContext());
        }
        return defaultInstance;
    }

    public WebView getWebView() {
        return webView;
    }

    public TurbolinksSession activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public TurbolinksSession adapter(TurbolinksAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public TurbolinksSession view(TurbolinksView view) {
        this.view = view;
        return this;
    }

    public TurbolinksSession restoreWithCachedSnapshot(boolean restoreWithCachedSnapshot) {
        this.restoreWithCachedSnapshot = restoreWithCachedSnapshot;
        return this;
    }

    /** Shows the web view in the view set last and loads the location, unless it is to be restored. */
    public void visit(String location) {
        view.showWebView(webView);
        if (!restoreWithCachedSnapshot || !location.equals(shownLocation)) {
            webView.loadUrl(location);
        }
        shownLocation = location;
        restoreWithCachedSnapshot = false;
    }

    /** The next visit loads afresh, whatever it restores. */
    public void resetToColdBoot() {
        shownLocation = null;
    }
}
