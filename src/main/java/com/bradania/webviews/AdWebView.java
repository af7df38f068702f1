package com.bradania.webviews;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradania.R;
import com.bradania.controller.NPApplicationController;
import com.bradania.view.UIEvents.CloseAdViewClickedEvent;

/**
 * The sponsor view: an in-app browser for a clicked ad, with back, forward and close buttons.
 */
public class AdWebView {

	private WebView webView;

	public AdWebView(View layout) {
		webView = (WebView) layout.findViewById(R.id.adWebView);
		// Links the sponsor page opens stay in this view.
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is on for every page loaded here, both the sponsor's and any page it links
		// to.
		webView.getSettings().setJavaScriptEnabled(true);

		layout.findViewById(R.id.adWebBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the first page Back does nothing; Close is the way out.
				if (webView.canGoBack())
					webView.goBack();
			}
		});
		layout.findViewById(R.id.adWebForward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoForward())
					webView.goForward();
			}
		});
		layout.findViewById(R.id.adWebClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The view does not hide itself; closing is left to the handler of this event.
				NPApplicationController.getInstance().signal(new CloseAdViewClickedEvent());
			}
		});
	}

	public void load(String url) {
		// History is kept across loads, so Back can reach pages of an earlier ad.
		webView.loadUrl(url);
	}
}
