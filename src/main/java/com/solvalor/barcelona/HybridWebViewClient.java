package com.solvalor.barcelona;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the story page in place: a link the reader follows is reported to the tap listener
 * instead of being loaded into the web view.
 */
public class HybridWebViewClient extends WebViewClient {

    public interface UrlTapListener {
        void urlWasTapped(String url);
    }

    private UrlTapListener tapListener;

    public void setTapListener(UrlTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Frames inside the page (embeds) load as usual.
        if (!request.isForMainFrame()) {
            return false;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (tapListener != null) {
            tapListener.urlWasTapped(url);
        }
        // This returns true even with no listener, so the tap is dropped and the page stays.
        return true;
    }
}
