package com.solvalor.barcelona.persistence.model;

import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;

import java.io.Serializable;

/**
 * One element of a story's body, in the order the API gives them.
 */
public interface ContentElement extends Serializable {
    /**
     * The element as a piece of the story page. Elements shown natively (media) throw.
     */
    NativeViewOrHtml makeInjectable(HybridWebView webView);
}
