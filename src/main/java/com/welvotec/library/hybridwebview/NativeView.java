package com.welvotec.library.hybridwebview;

import android.view.ViewGroup;

/**
 * A native view to be laid over the page element whose data-msd-native-view-holder-name is
 * holderName. holderHtml is that element's markup, for the caller to put into the page.
 */
public class NativeView {

    /**
     * Only this one option is defined, so a caller can pass this value or null.
     */
    public enum NativeViewLayoutOptions {
        /** The holder element takes the native view's measured height. */
        UseNativeViewSize
    }

    private final String holderName;
    private final ViewGroup view;
    private final String html;
    private final NativeViewLayoutOptions layoutOptions;

    /**
     * The view may be null (nothing could be inflated); the holder then stays an empty element.
     */
    public NativeView(String holderName, ViewGroup view, String holderHtml, NativeViewLayoutOptions layoutOptions) {
        this.holderName = holderName;
        this.view = view;
        this.html = holderHtml;
        this.layoutOptions = layoutOptions;
    }

    public String getHolderName() {
        return holderName;
    }

    /**
     * May be null when nothing could be inflated, so callers must check before adding it to a
     * layout.
     */
    public ViewGroup getView() {
        return view;
    }

    /**
     * This is the holder element's markup passed in as holderHtml, not markup drawn from the
     * native view.
     */
    public String getHtml() {
        return html;
    }

    public NativeViewLayoutOptions getLayoutOptions() {
        return layoutOptions;
    }
}
