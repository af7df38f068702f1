package com.welvotec.library.hybridwebview;

/**
 * One piece of a hybrid web view's page: either plain HTML or a native view (with its holder
 * HTML).
 */
public class NativeViewOrHtml {

    private final String htmlString;
    private final NativeView nativeView;

    public NativeViewOrHtml(String htmlString) {
        this.htmlString = htmlString;
        this.nativeView = null;
    }

    public NativeViewOrHtml(NativeView nativeView) {
        this.htmlString = null;
        this.nativeView = nativeView;
    }

    /**
     * @return the HTML, or null for a native view
     */
    public String getHtmlString() {
        return htmlString;
    }

    /**
     * @return the native view, or null for HTML
     */
    public NativeView getNativeView() {
        return nativeView;
    }
}
