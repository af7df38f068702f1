/*
 * Two factory methods build intents carrying either a URI or an HTML string, plus a title.
 * onCreate loads whichever of the two is present into the web view, then sets up the toolbar. The
 * static configureToolbar is shared with other screens, which call it after their own
 * setContentView.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.util.Util;

import java.net.URI;

/**
 * A page of the settings tab in a web view under a titled toolbar: either HTML the app built
 * (FAQ, acknowledgements) or a web address (privacy policy, terms of use).
 */
public class SettingsWebViewActivity extends BarcelonaActivity {

    /**
     * Each extra key is prefixed with the class name to keep it apart from other extras.
     */
    private static final String EXTRA_URI = SettingsWebViewActivity.class.getName() + ".uri";
    private static final String EXTRA_HTML = SettingsWebViewActivity.class.getName() + ".html";
    private static final String EXTRA_TITLE = SettingsWebViewActivity.class.getName() + ".title";

    public static Intent createURIIntent(Context context, URI uri, String title) {
        return new Intent(context, SettingsWebViewActivity.class)
                .putExtra(EXTRA_URI, uri.toString())
                .putExtra(EXTRA_TITLE, title);
    }

    public static Intent createHTMLIntent(Context context, String html, String title) {
        return new Intent(context, SettingsWebViewActivity.class)
                .putExtra(EXTRA_HTML, html)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_web_view);

        WebView webView = findViewById(R.id.activity_settings_web_view_web_view);
        // Links open in this web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        // A URI extra takes precedence; otherwise the HTML extra is expected to be present.
        if (intent.hasExtra(EXTRA_URI)) {
            webView.loadUrl(intent.getStringExtra(EXTRA_URI));
        } else {
            // With a null base URL the page's base is about:blank, so relative links in the HTML
            // do not resolve to any site.
            webView.loadDataWithBaseURL(null, intent.getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
        }

        configureToolbar(this, R.id.activity_settings_web_view_toolbar_wrapper, intent.getStringExtra(EXTRA_TITLE));
    }

    /**
     * The same toolbar as the about page: no masthead, the title centred, an up button. The
     * sign-in screen has it too.
     */
    static BarcelonaToolbarContainer configureToolbar(AppCompatActivity activity, @IdRes int containerId, String title) {
        // The activity's content view must already be set and must contain containerId, since the
        // container is found by id.
        BarcelonaToolbarContainer container = activity.findViewById(containerId);
        container.setMastheadVisible(false);

        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        TextView titleTextView = container.findViewById(R.id.barcelona_toolbar_container_title_text_view);
        // Forced visible so the title shows whatever state the view had in the layout.
        titleTextView.setVisibility(View.VISIBLE);
        container.applyTitleTextAttributes(title, FontRef.SECTION_NAVBAR_TITLE.get(), FontSizeRef.SECTION_NAVBAR_TITLE.get(), ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(), true);

        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        // The action bar here is the toolbar set just above; its own title is turned off because
        // the container draws the title.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        Util.tintToolbarBackButton(ab, activity);
        // Returned so that callers can add to the toolbar, as the sign-in screen does with its
        // skip button.
        return container;
    }
}
