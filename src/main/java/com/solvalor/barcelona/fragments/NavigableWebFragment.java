/*
 * Shows a web page from an optional serializable source and lets the reader step back and forward
 * through the pages opened from it. newFragment packs the source, the title and an optional parent
 * navigation context into the arguments. onCreateView reads the source back, loads it, and wires
 * the two buttons to the web view's history. A WebViewClient hook refreshes the buttons' enabled
 * state and tint whenever history changes. onDestroyView destroys the web view and clears its
 * field, so a late hook call does nothing.
 */
package com.solvalor.barcelona.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.core.widget.ImageViewCompat;

import com.google.common.base.Optional;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.propertyManager.ColorRef;

import java.io.Serializable;

/**
 * A web page shown in the app, with back and forward buttons for the pages the reader opens
 * from it. Without a source the web view stays empty.
 */
public class NavigableWebFragment extends BarcelonaFragment {

    public static final String TAG = "NavigableWebFragment";

    /**
     * Keys are prefixed with the class name so they cannot clash with other keys in the same
     * arguments bundle, such as the parent navigation context.
     */
    private static final String WEB_SOURCE_KEY = NavigableWebFragment.class.getName() + ".webSource";
    private static final String TITLE_KEY = NavigableWebFragment.class.getName() + ".title";

    private WebView webView;
    private ImageButton backButton;
    private ImageButton forwardButton;

    /**
     * What the web view loads.
     */
    public interface NavigableWebSource extends Serializable {
        void loadInWebView(WebView webView);
    }

    public static class UrlNavigableWebSource implements NavigableWebSource {

        public static final long serialVersionUID = 1L;

        private final String url;

        public UrlNavigableWebSource(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public void loadInWebView(final WebView webView) {
            webView.loadUrl(url);
        }
    }

    public static NavigableWebFragment newFragment(final Optional<NavigableWebSource> webSource,
                                                   final Optional<NavigationContext> parentNavigationContext,
                                                   final Optional<String> title) {
        final Bundle arguments = new Bundle();
        // An absent source is stored as null, and onCreateView skips loading in that case.
        arguments.putSerializable(WEB_SOURCE_KEY, webSource.orNull());
        // An absent title is stored as null, which getToolbarTitle turns back into an absent
        // Optional.
        arguments.putString(TITLE_KEY, title.orNull());
        if (parentNavigationContext.isPresent()) {
            // Stored only when present, so no null value is put under the shared parent key.
            arguments.putSerializable(NavigationContext.INTENT_KEY_PARENT, parentNavigationContext.get());
        }

        final NavigableWebFragment fragment = new NavigableWebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Android re-creates fragments through this constructor, so all state must come from the
     * arguments set in newFragment.
     */
    public NavigableWebFragment() { /* required empty constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_navigable_web, container, false);
        webView = view.findViewById(R.id.fragment_navigable_web_view);
        backButton = view.findViewById(R.id.fragment_navigable_web_back_button);
        forwardButton = view.findViewById(R.id.fragment_navigable_web_forward_button);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this web view, so back and forward walk the pages the reader opened.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Fires after each navigation that changes history, so both buttons follow
                // canGoBack and canGoForward as the reader moves.
                updateNavigationButtons();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        // Expects the arguments set by newFragment; an absent source leaves the web view blank.
        final NavigableWebSource webSource = (NavigableWebSource) getArguments().getSerializable(WEB_SOURCE_KEY);
        if (webSource != null) {
            webSource.loadInWebView(webView);
        }
        // Sets the starting state of both buttons; later changes arrive through
        // doUpdateVisitedHistory.
        updateNavigationButtons();
        return view;
    }

    private void updateNavigationButtons() {
        // The field is null after onDestroyView, and a history callback can still arrive then.
        if (webView == null) {
            return;
        }
        updateNavigationButton(backButton, webView.canGoBack());
        updateNavigationButton(forwardButton, webView.canGoForward());
    }

    private static void updateNavigationButton(final ImageButton button, final boolean enabled) {
        button.setEnabled(enabled);
        final ColorRef tint = enabled ? ColorRef.WEB_VIEW_NAVIGATION_ICON_ENABLED : ColorRef.WEB_VIEW_NAVIGATION_ICON_DISABLED;
        // The tint is set for both states, so a button that becomes enabled again loses the
        // disabled color.
        ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(tint.get()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        // Cleared after destroy so updateNavigationButtons returns early instead of touching a
        // destroyed view.
        webView = null;
    }

    @Override
    public String getBarcelonaFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowMasthead() {
        return false;
    }

    @Override
    public Optional<String> getToolbarTitle() {
        // Absent when newFragment was given no title.
        return Optional.fromNullable(getArguments().getString(TITLE_KEY));
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        return false;
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.absent();
    }

    @Override
    public Optional<Float> getFontSizeForTitle() {
        return Optional.absent();
    }
}
