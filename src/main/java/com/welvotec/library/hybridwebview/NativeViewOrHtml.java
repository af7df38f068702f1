package com.welvotec.library.hybridwebview;

/**
 * One piece of a hybrid page: either plain HTML or a native view (which brings its own holder
 * HTML). Exactly one of the two getters returns non-null.
 */
public class NativeViewOrHtml {

    private final NativeView nativeView;
    private final String htmlString;

    /**
     * Pass a non-null view: a null here would leave both getters returning null.
     */
    public NativeViewOrHtml(NativeView nativeView) {
        this.nativeView = nativeView;
        this.htmlString = null;
    }

    public NativeViewOrHtml(String htmlString) {
        this.nativeView = null;
        this.htmlString = htmlString;
    }

    public NativeView getNativeView() {
        return nativeView;
    }

    /**
     * Null whenever this piece was built from a native view.
     */
    public String getHtmlString() {
        return htmlString;
    }
}
