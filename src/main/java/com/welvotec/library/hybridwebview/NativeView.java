package com.welvotec.library.hybridwebview;

import android.view.ViewGroup;

/**
 * A native view placed over the element of a hybrid web view's page that carries
 * data-msd-native-view-holder-name="holderName"; holderHtml is that element.
 */
public class NativeView {

    public enum NativeViewLayoutOptions {
        /**
         * The holder element is sized to the native view's measured height.
         */
        UseNativeViewSize
    }

    private final String holderName;
    private final ViewGroup view;
    private final String html;
    private final NativeViewLayoutOptions layoutOptions;

    /**
     * @param view may be null when it could not be built; the holder then stays empty
     */
    public NativeView(String holderName, ViewGroup view, String html, NativeViewLayoutOptions layoutOptions) {
        this.holderName = holderName;
        this.view = view;
        this.html = html;
        this.layoutOptions = layoutOptions;
    }

    public String getHolderName() {
        return holderName;
    }

    public ViewGroup getView() {
        return view;
    }

    public String getHtml() {
        return html;
    }

    public NativeViewLayoutOptions getLayoutOptions() {
        return layoutOptions;
    }
}
