/*
 * Wraps one story WebView and fills it with built-in HTML placeholders for loading and for offline
 * failure. The public methods target getCurrent(), which a subclass may redirect, while the
 * protected overloads take an explicit view.
 */
package com.bradania.webviews;

import android.webkit.WebView;

/**
 * The story web view, with the placeholder pages shown while a story loads or when it cannot.
 */
public class CustomWebView {

	private static final String LOADING_PAGE = "<html><body><p style=\"text-align:center\">Loading story...</p></body></html>";
	private static final String ERROR_PAGE = "<html><body><p style=\"text-align:center\">This story cannot be shown while offline. "
			+ "Save stories to read them without a connection.</p></body></html>";

	private WebView webView;

	public CustomWebView(WebView webView) {
		this.webView = webView;
	}

	public WebView getCurrent() {
		return webView;
	}

	public void showLoadingPage() {
		loadPage(getCurrent(), LOADING_PAGE);
	}

	public void showErrorPage() {
		loadPage(getCurrent(), ERROR_PAGE);
	}

	protected void showLoadingPage(WebView view) {
		loadPage(view, LOADING_PAGE);
	}

	protected void showErrorPage(WebView view) {
		loadPage(view, ERROR_PAGE);
	}

	private void loadPage(WebView view, String html) {
		// A null base URL and no history URL; each page is passed as a UTF-8 HTML string.
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
