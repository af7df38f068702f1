package com.solvalor.barcelona;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Lets a video in the page go fullscreen: the page's fullscreen view is shown in the given frame,
 * laid over the screen, until the page leaves fullscreen.
 */
public class SupportsFullscreenWebChromeClient extends WebChromeClient {

    private final FrameLayout fullscreenContainer;
    private View customView;
    private CustomViewCallback customViewCallback;

    public SupportsFullscreenWebChromeClient(FrameLayout fullscreenContainer) {
        this.fullscreenContainer = fullscreenContainer;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second fullscreen request while one is showing is turned down at once through its own
        // callback. The view already showing stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // A hide without a shown view is ignored.
        if (customView == null) {
            return;
        }
        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        // This is cleared before the page is told. A call back into onHideCustomView from the
        // callback then returns early.
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
