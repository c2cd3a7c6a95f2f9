// Stand-in for turbolinks-android, which no registry here serves: written from the app's calls.
package com.basecamp.turbolinks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** The view of a screen's layout that shows the session's one web view while that screen visits. */
public class TurbolinksView extends FrameLayout {
    public TurbolinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showWebView(WebView webView) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent == this) {
            return;
        }
        if (parent != null) {
            parent.removeView(webView);
        }
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
