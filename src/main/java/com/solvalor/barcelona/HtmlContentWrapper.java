package com.solvalor.barcelona;

import androidx.annotation.Nullable;

import com.welvotec.library.hybridwebview.NativeView;

/**
 * A piece of the story page, tagged with the template section (header, content, footer) it goes
 * into: plain HTML, or a native view whose holder HTML stands in for it.
 */
public class HtmlContentWrapper {

    public enum HtmlContentType {
        HEADER,
        CONTENT,
        FOOTER
    }

    @Nullable private final NativeView nativeView;
    @Nullable private final String html;
    private final HtmlContentType contentType;

    /**
     * Exactly one of the native view and the HTML is set. The other one stays null.
     */
    public HtmlContentWrapper(NativeView nativeView, HtmlContentType contentType) {
        this.nativeView = nativeView;
        this.html = null;
        this.contentType = contentType;
    }

    public HtmlContentWrapper(String html, HtmlContentType contentType) {
        this.nativeView = null;
        this.html = html;
        this.contentType = contentType;
    }

    public HtmlContentType getContentType() {
        return contentType;
    }

    /**
     * The native view's holder HTML is asked for on every call rather than kept. Plain HTML is
     * returned as given, which may be null.
     */
    public String getHtml() {
        return nativeView != null ? nativeView.getHtml() : html;
    }

    @Nullable
    public NativeView getNativeView() {
        return nativeView;
    }
}
