/*
 * Shows a set of F2 apps in a web view by rendering a container page that lists them. newFragment
 * stores the app collection source in the arguments, onCreate reads it into a field, and
 * onCreateView sets up the web view and status view before calling loadApps. loadApps shows a
 * loading state and waits on the source's app configs. On the main thread it renders the raw
 * container template with Mustache and loads it against a base URL from resources. Any failure
 * shows an error state whose reload runs loadApps again, and onDestroyView destroys the web view
 * and clears both view fields, which the callbacks check.
 */
package com.solvalor.barcelona.fragments.f2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.util.Util;
import com.samskivert.mustache.Mustache;

import java.util.List;
import java.util.Map;

/**
 * A page of market-data (F2) apps: the apps of the source are registered with the F2 container
 * page on the markets site.
 */
public class F2WebFragment extends BarcelonaFragment {

    public static final String TAG = "F2WebFragment";

    private static final String APP_COLLECTION_SOURCE_KEY = F2WebFragment.class.getName() + ".appCollectionSource";

    /**
     * Set in onCreate, which runs before onCreateView, so loadApps can use it.
     */
    private F2AppCollectionSource appCollectionSource;
    private WebView webView;
    private StatusView statusView;

    public static F2WebFragment newFragment(final F2AppCollectionSource appCollectionSource, final Optional<NavigationContext> parentNavigationContext) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable(APP_COLLECTION_SOURCE_KEY, appCollectionSource);
        if (parentNavigationContext.isPresent()) {
            arguments.putSerializable(NavigationContext.INTENT_KEY_PARENT, parentNavigationContext.get());
        }

        final F2WebFragment fragment = new F2WebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public F2WebFragment() { /* required empty constructor */ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCollectionSource = getAppCollectionSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_f2_web, container, false);
        webView = view.findViewById(R.id.fragment_f2_web_view);
        statusView = view.findViewById(R.id.fragment_f2_web_status_view);

        // The rendered page carries the app configs as JSON inside a script element.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in the page itself.
        webView.setWebViewClient(new WebViewClient());
        statusView.setReloadListener(new StatusView.ReloadListener() {
            @Override
            public void requestReload() {
                // Each reload starts a new load through the source and shows the loading state
                // again.
                loadApps();
            }
        });

        loadApps();
        return view;
    }

    private void loadApps() {
        statusView.setStatus(StatusView.Status.LOADING);
        Futures.addCallback(appCollectionSource.loadAppConfigs(), new FutureCallback<List<F2AppConfig>>() {
            @Override
            public void onSuccess(List<F2AppConfig> appConfigs) {
                // The view was destroyed while the configs loaded, so the result is dropped.
                if (webView == null) {
                    return;
                }
                try {
                    // The base URL gives the inline page an origin for resolving relative
                    // references; the history URL is null.
                    webView.loadDataWithBaseURL(getString(R.string.f2_container_base_url), containerHtml(appConfigs), "text/html", "utf-8", null);
                    statusView.setStatus(StatusView.Status.HIDDEN);
                } catch (Exception e) {
                    // Template and JSON errors go through onFailure, so they show the same error
                    // state as a failed load.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.exception(t, "Failed to load the F2 apps of %s", appCollectionSource);
                // statusView is null once the view is destroyed.
                if (statusView != null) {
                    statusView.setStatus(StatusView.Status.ERROR);
                }
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * The container page with one placeholder per app and the apps' configs (F2's appId and
     * context) as JSON.
     */
    private String containerHtml(final List<F2AppConfig> appConfigs) throws Exception {
        // Each config becomes a map with the keys appId and context, so two configs give a
        // two-element list.
        final ImmutableList.Builder<Map<String, Object>> f2Configs = ImmutableList.builder();
        for (F2AppConfig appConfig : appConfigs) {
            f2Configs.add(ImmutableMap.<String, Object>of("appId", appConfig.getIdentifier(), "context", appConfig.getParameters()));
        }
        // The same list feeds the template's per-app placeholders and the JSON string.
        final List<Map<String, Object>> apps = f2Configs.build();
        // "</" would end the script element the JSON sits in.
        final String appConfigsJson = new ObjectMapper().writeValueAsString(apps).replace("</", "<\\/");

        // The template is read from raw resources as UTF-8 on every call.
        final String template = Util.readRawResource(BarcelonaApplication.getApplication(), R.raw.f2_container, "UTF-8");
        return Mustache.compiler().compile(template).execute(ImmutableMap.of("apps", apps, "appConfigs", appConfigsJson));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        // Both fields are cleared so the callbacks of a load still running see that the view is
        // gone.
        statusView = null;
    }

    // Read from the arguments, since the toolbar may ask before onCreate.
    private F2AppCollectionSource getAppCollectionSource() {
        return (F2AppCollectionSource) getArguments().getSerializable(APP_COLLECTION_SOURCE_KEY);
    }

    @Override
    public String getBarcelonaFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowMasthead() {
        // The masthead takes the title's place when the source has none.
        return !getAppCollectionSource().getTitle().isPresent();
    }

    @Override
    public Optional<String> getToolbarTitle() {
        return getAppCollectionSource().getTitle();
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        // Uses the same uppercase flag as the sections list.
        return BoolRef.SECTION_LIST_ALL_UPPERCASE.get();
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
