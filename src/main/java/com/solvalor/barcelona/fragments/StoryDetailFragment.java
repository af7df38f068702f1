/*
 * Shows one story inside a hybrid web view that mixes template-rendered HTML with embedded native
 * views, plus ads, media links and analytics. onActivityCreated looks up the views, sets up the
 * web view and starts an asynchronous story load. On success, configureHybridWebView fills
 * nativeViewsOrHtml with header, body and footer entries, renders them into a Mustache template,
 * loads the HTML and attaches the native views. Body ads are placed between paragraph-like
 * elements at the configured frequency. The loaded story, the wrapper list, the cached ads and
 * several one-shot flags are shared fields, so nearly every helper assumes a story has already
 * loaded. Page views are logged once per load, waiting on the video ID lookups when the story has
 * video; link and media taps open other activities or apps.
 */
package com.solvalor.barcelona.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.ContentLoadingView;
import com.solvalor.barcelona.HtmlContentWrapper;
import com.solvalor.barcelona.HybridWebViewClient;
import com.solvalor.barcelona.MenuItemClickHandler;
import com.solvalor.barcelona.NativeViewManager;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.SupportsFullscreenWebChromeClient;
import com.solvalor.barcelona.activities.DynamicPresentationActivity;
import com.solvalor.barcelona.activities.PagingMediaActivity;
import com.solvalor.barcelona.activities.ScrollingMediaActivity;
import com.solvalor.barcelona.activities.StoryContentSource;
import com.solvalor.barcelona.activities.StoryDetailActivity;
import com.solvalor.barcelona.activities.dynamic.URLPresentationSource;
import com.solvalor.barcelona.ads.AdDebugging;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.ads.DFPAdGenerator;
import com.solvalor.barcelona.analytics.AbstractNavigationContext;
import com.solvalor.barcelona.analytics.AnalyticsManager;
import com.solvalor.barcelona.analytics.EventContentType;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.analytics.StoryNavigationContext;
import com.solvalor.barcelona.layout.StickyViewHelper;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewView;
import com.solvalor.barcelona.mediaDetail.ContentMediaSource;
import com.solvalor.barcelona.mediaDetail.InlineGallerySource;
import com.solvalor.barcelona.mediaDetail.InlineImageSource;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Author;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.ContentElement;
import com.solvalor.barcelona.persistence.model.GalleryContentElement;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.Pointer;
import com.solvalor.barcelona.persistence.model.SunshineGirl;
import com.solvalor.barcelona.persistence.model.VideoContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.sharing.MediaSharingManager;
import com.solvalor.barcelona.util.FontSizeChanger;
import com.solvalor.barcelona.util.Util;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.jsoup.Jsoup;

public class StoryDetailFragment extends BarcelonaFragment implements HybridWebViewClient.UrlTapListener, HybridWebView.DomDidLoadListener, StickyViewHelper.StickyViewHelperCoordinator {
    /**
     * Argument keys carry StoryDetailActivity's class name as a prefix; newFragment writes them
     * and onActivityCreated and createNavigationContext read them back.
     */
    public static final String    STORY_CONTENT_SOURCE                = StoryDetailActivity.class.getName() + ".storyContentSource";
    public static final String    CATEGORY_DEPTH_INTENT_KEY           = StoryDetailActivity.class.getName() + ".categoryDepth";
    /**
     * Key under which needToReloadAds survives recreation; onSaveInstanceState writes it and
     * onCreate reads it.
     */
    private static final String   RELOAD_ADS_INSTANCE_STATE_KEY       = StoryDetailFragment.class.getName() + ".shouldReloadAds";
    public static final String    TAG                                 = "StoryDetailFragment";

    private int categoryDepth;
    /**
     * Ordered render list of every header, body and footer entry. buildTemplateMap groups it by
     * content type, and addNativeViewsToHybridWebView attaches its native entries to the web view.
     */
    @NonNull private List<HtmlContentWrapper> nativeViewsOrHtml          = Lists.newArrayList();
    @Nullable private StatusView                  statusView;
    @Nullable private StoryContentSource          storyContentSource;
    /**
     * Stays null until the first successful load; most private helpers dereference it without a
     * check, so they must only run after loadStory's success callback.
     */
    @Nullable private StoryContentSource.LoadedStory loadedStory;
    private boolean                                   optionsMenuVisible;
    @Nullable private ContentLoadingView              hybridWebViewContentLoadingView;
    @Nullable private FrameLayout                     fullscreenVideoView;
    /**
     * True while a reload requested from the status view is pending, so updateView shows LOADING
     * instead of ERROR.
     */
    private boolean                                   contentReloading;
    /**
     * One-shot request for updateView to show the loading overlay; updateView clears it after
     * acting on it.
     */
    private boolean                                   hybridWebViewContentLoading;
    /**
     * Built once by getCachedAds and reused after that. reloadAds refreshes each entry on resume,
     * and onDestroy cleans each one up.
     */
    @Nullable private List<DFPAd>                     cachedAds;
    /**
     * Set on every pause and persisted in instance state, so the next resume refreshes the cached
     * ads.
     */
    private                                           boolean needToReloadAds;
    @Nullable private DFPAd.DFPAdDebugListener        dfpAdDebugListener;
    /**
     * Set when an ad slot comes due on a non-paragraph HTML element. The ad then waits for the
     * next element that is not such HTML.
     */
    private           boolean                         delayedAdInsertion;
    /**
     * Both video flags are set while the header and body are built and add video params to the
     * page view.
     */
    private           boolean                         hasInlineVideo;
    private           boolean                         hasFeaturedVideo;
    private MenuItemClickHandler menuItemClickHandler = new MenuItemClickHandler();
    /**
     * Passed to NativeViewManager while video views are built; each loader it holds is released in
     * onDestroy.
     */
    @Nullable private List<YouTubeThumbnailLoader> youTubeThumbnailLoaders = Lists.newArrayList();
    /**
     * Futures yielding YouTube video IDs. The featured video's future goes in at index 0, so it is
     * the first one checked when the page view picks a videoID.
     */
    private List<ListenableFuture<Optional<String>>> youtubeVideos = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    /**
     * Base URL given to loadDataWithBaseURL; relative references in the rendered template resolve
     * against it.
     */
    private static final String WEBVIEW_BASE_URL = "https://webview-assets.example";

    @Nullable private HybridWebView hybridWebView;
    @Nullable private HybridWebViewClient webViewClient;
    @Nullable private StickyViewHelper stickyViewHelper;
    /**
     * Sticky-view measurements, refreshed on each calculateDimensionsForStickyView call.
     */
    private int stickyHeight;
    private int stickyWidth;
    private float stickyThumbnailWidth;
    private float stickyThumbnailHeight;
    private float stickyAspectRatio;
    /**
     * Armed by loadStory and cleared once a page view is logged or on pause, so each load logs at
     * most one page view.
     */
    private boolean                                   needToLogPageView;

    /**
     * The parent navigation context is stored only when present; createNavigationContext reads it
     * back with Optional.fromNullable, so leaving it out is allowed.
     */
    public static StoryDetailFragment newFragment(StoryContentSource storyContentSource,
                                                  int categoryDepth,
                                                  Optional<NavigationContext> parentNavigationContext) {
        final StoryDetailFragment fragment = new StoryDetailFragment();

        final Bundle arguments = new Bundle();
        arguments.putSerializable(STORY_CONTENT_SOURCE,  storyContentSource);
        // The int is boxed into an Integer by putSerializable; Bundle.getInt in onActivityCreated
        // still returns it because the stored value is an Integer.
        arguments.putSerializable(CATEGORY_DEPTH_INTENT_KEY, categoryDepth);
        if (parentNavigationContext.isPresent()) {
            arguments.putSerializable(NavigationContext.INTENT_KEY_PARENT, parentNavigationContext.get());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Restores the ad-reload flag and fetches the shared preferences. onActivityCreated reads
     * DARK_MODE from them, so this must run first.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + this.getClass().getName());

        // needToReloadAds is restored from the saved state only when the key is present. Otherwise
        // it keeps its default of false.
        if (savedInstanceState != null && savedInstanceState.containsKey(RELOAD_ADS_INSTANCE_STATE_KEY)) {
            needToReloadAds = savedInstanceState.getBoolean(RELOAD_ADS_INSTANCE_STATE_KEY);
        }
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finish " + this.getClass().getName());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_story_detail, container, false);
    }

    /**
     * Order matters: the status view, loading view and web view are looked up and configured
     * before loadStory, because the load callbacks call updateView and configureHybridWebView,
     * which use them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        storyContentSource = (StoryContentSource) getArguments().getSerializable(STORY_CONTENT_SOURCE);

        final View view = getView();
        if (view != null) {
            // With DARK_MODE on the root is black; otherwise it uses the configured app background
            // color.
            if(sharedPreferences.getBoolean("DARK_MODE", false)){
                view.setBackgroundColor(Color.BLACK);
            } else {
                view.setBackgroundColor(ColorRef.APP_BACKGROUND.get());
            }
        }
        // A missing depth argument falls back to 0.
        categoryDepth = getArguments().containsKey(CATEGORY_DEPTH_INTENT_KEY) ? getArguments().getInt(CATEGORY_DEPTH_INTENT_KEY) : 0;

        hybridWebViewContentLoadingView = getView().findViewById(R.id.story_loading_view);
        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            hybridWebViewContentLoadingView.setBackgroundColor(Color.BLACK);
        } else {
            hybridWebViewContentLoadingView.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        }

        statusView = (StatusView) getView().findViewById(R.id.fragment_story_detail_no_content_view);

        // The reload listener sets contentReloading before calling loadStory, so the immediate
        // updateView shows LOADING while loadedStory is still null. loadStory also re-arms the
        // page-view flag.
        statusView.setReloadListener(new StatusView.ReloadListener() {
            @Override
            public void requestReload() {
                contentReloading = true;
                loadStory();
                updateView();
            }
        });

        // Must precede loadStory: the success path renders into hybridWebView and registers its
        // native views.
        initializeHybridWebView();
        loadStory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the share item. Taps before a story has loaded, or with no content or activity,
        // are consumed as no-ops.
        inflater.inflate(R.menu.activity_article_detail_menu, menu);
        Util.tintMenuIcons(menu);

        menu.findItem(R.id.share_MenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (loadedStory == null) {
                    return true;
                }

                final Content        content      = loadedStory.getStory().getContent();
                final Activity activity     = getActivity();

                if (content != null && activity != null) {
                    MediaSharingManager.getInstance().shareContent(activity, content);
                }

                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending page view. onResume's logPageViewIfNeeded then logs nothing unless a
        // load has re-armed the flag since.
        needToLogPageView = false;

        // Relies on initializeHybridWebView having found the web view; otherwise hybridWebView is
        // null here.
        hybridWebView.onPause();
        needToReloadAds = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a pending page view if a load re-armed the flag, then refreshes the ads if the
        // fragment was paused before.
        hybridWebView.onResume();
        logPageViewIfNeeded();

        if (needToReloadAds) {
            reloadAds();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down every cached ad and releases every YouTube thumbnail loader collected while
        // building video views.
        super.onDestroy();

        // Cancel ad related views/threads
        if (cachedAds != null && !cachedAds.isEmpty()) {
            for (DFPAd v : cachedAds) {
                v.cleanup();
            }
        }

        for(YouTubeThumbnailLoader ytL: youTubeThumbnailLoaders) {
            ytL.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The reload flag is saved under the key onCreate reads back from the saved state.
        outState.putBoolean(RELOAD_ADS_INSTANCE_STATE_KEY, needToReloadAds);
    }

    /*
     * BarcelonaFragment
     */

    @Override
    public Optional<String> getToolbarTitle() {
        // These title hooks return absent or false, so this fragment supplies no toolbar title,
        // typeface, font size or uppercase rule.
        return Optional.absent();
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.absent();
    }

    @Override
    public Optional<Float> getFontSizeForTitle() { return Optional.absent(); }

    @Override
    public boolean toolbarTitleAllUppercase() {
        return false;
    }

    /*
     * Public
     */

    @Override
    public boolean shouldShowMasthead() {
        // This screen asks for no masthead.
        return false;
    }

    /*
     * Private
     */

    private NavigationContext createNavigationContext() {
        // Builds the story's navigation context from the optional parent argument, the content ID,
        // the headline and the origin path, which is "" when absent. It dereferences loadedStory,
        // so calling it before a story loads throws; logPageViewIfNeeded catches that.
        final Optional<NavigationContext> parentNavigationContext = Optional.fromNullable((NavigationContext) getArguments().getSerializable(AbstractNavigationContext.INTENT_KEY_PARENT));
        return new StoryNavigationContext(parentNavigationContext,
                loadedStory.getStory().getContent().getId(),
                loadedStory.getStory().getContent().getHeadline(),
                loadedStory.getStory().getContent().getOriginUrlPath().or(""));
    }

    /**
     * Logs one Story page view when armed. Stories with video wait for all video-ID futures, and
     * the log then carries date, byline, content ID, featured-media kind and the first available
     * video ID.
     */
    private void logPageViewIfNeeded() {
        if (needToLogPageView) {
            NavigationContext navigationContext;

            // If the context cannot be built (for example, no story yet), returns without clearing
            // the flag, so a later call after the load can still log.
            try {
                navigationContext = createNavigationContext();
            } catch (Exception e) {
                return;
            }

            // The params map is filled here and completed asynchronously in the video branch.
            final Map<String, String> customParams = new HashMap<>();
            if (this.loadedStory.getStory().getContent().getPublishedOn().isPresent()) {
                customParams.put("storyDate", this.loadedStory.getStory().getContent().getPublishedOn().get().toString());
            }
            List<String> authorsList = new ArrayList<>();
            for (Author author : this.loadedStory.getStory().getContent().getAuthors()) {
                authorsList.add(author.getName());
            }
            // Author names are comma-joined and nulls are skipped; names A, null and B give "A,B".
            customParams.put("writerByline", Joiner.on(",").skipNulls().join(authorsList));
            customParams.put("wcmID", this.loadedStory.getStory().getContent().getId());

            // Video is checked after image, so "Video" wins when both are present.
            if(this.loadedStory.getStory().getContent().getFeaturedMedia().isPresent()) {
                if(this.loadedStory.getStory().getContent().getFeaturedMedia().get().getImage().isPresent()) {
                    customParams.put("featuredMedia", "Image");
                }

                if(this.loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().isPresent()) {
                    customParams.put("featuredMedia", "Video");
                }
            }

            // The video branch hands logging to a callback, and the flag is cleared now, before
            // that callback runs, so another call can't log a second time.
            if(hasInlineVideo || hasFeaturedVideo) {
                if(hasInlineVideo) {
                    customParams.put("hasInlineVideo", "true");
                }
                if(hasFeaturedVideo) {
                    customParams.put("hasFeaturedVideo", "true");
                }
                // successfulAsList turns a failed ID lookup into a null entry instead of failing
                // the whole list. The lookups finish on the main thread, so the page view waits for
                // them in a callback there. If reading them throws, the plain page view is logged
                // without the custom params.
                ListenableFuture<List<Optional<String>>> result = Futures.successfulAsList(youtubeVideos);
                // Copied into a final local so the anonymous callback can capture it.
                final NavigationContext videoNavigationContext = navigationContext;
                Futures.addCallback(result, new FutureCallback<List<Optional<String>>>() {
                    @Override
                    public void onSuccess(List<Optional<String>> videos) {
                        try {
                            // Entries from failed lookups arrive as null and are skipped. The loop
                            // stops at the first present ID, so with a featured video at index 0,
                            // that video's ID wins when it resolves.
                            for (Optional<String> video : videos) {
                                if(video != null && video.isPresent()) {
                                    customParams.put("hasVideo", "true");
                                    customParams.put("videoID", video.get());
                                    break;
                                }
                            }
                            AnalyticsManager.getInstance().logPageView(videoNavigationContext, EventContentType.Story, Optional.of(customParams));
                        } catch(Exception e) {
                            // On any error while filling or logging the params, the page view is
                            // still logged, but without custom params.
                            Log.d("Error in Log PAge");
                            AnalyticsManager.getInstance().logPageView(videoNavigationContext, EventContentType.Story);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // successfulAsList does not fail for a single failed input, but if the
                        // combined future does fail, the plain page view is still logged.
                        Log.d("Error in Log PAge");
                        AnalyticsManager.getInstance().logPageView(videoNavigationContext, EventContentType.Story);
                    }
                }, BarcelonaApplication.getApplication().getMainThreadExecutor());
                needToLogPageView = false;
                return;
            }

            // With no video to wait for, the page view is logged synchronously.
            AnalyticsManager.getInstance().logPageView(navigationContext, EventContentType.Story);
            needToLogPageView = false;
        }
    }

    private void loadStory() {
        // Each load owes one page view, logged once the story is in.
        needToLogPageView = true;
        // The future completes on whatever thread the source uses; the callbacks are dispatched to
        // the main thread, so they may touch views.
        final ListenableFuture<StoryContentSource.LoadedStory> future = storyContentSource.loadStory();
        Futures.addCallback(future, new FutureCallback<StoryContentSource.LoadedStory>() {
            @Override public void onSuccess(StoryContentSource.LoadedStory result) {
                // A result that arrives after the fragment is detached is dropped, so no views or
                // activity are touched.
                if (!isAdded()) {
                    return;
                }

                loadedStory = result;
                Log.d("Successfully fetched Story for key: %s", loadedStory.getStoryContentKey());

                // These flags drive updateView: HIDDEN status because a story exists, the loading
                // overlay shown once, and the options menu rebuilt.
                contentReloading            = false;
                optionsMenuVisible          = true;
                hybridWebViewContentLoading = true;

                updateView();
                // Building the web view content sets hasInlineVideo, hasFeaturedVideo and
                // youtubeVideos, so it must come before the page view is logged.
                configureHybridWebView(createNavigationContext());

                // Called here and in onResume; whichever runs while the flag is armed and the
                // story exists does the logging.
                logPageViewIfNeeded();
            }

            @Override public void onFailure(Throwable t) {
                Log.d("Fetch failed: %s", Throwables.getStackTraceAsString(t));

                // loadedStory is left unchanged, so a first load that fails shows ERROR, with the
                // reload control available.
                contentReloading = false;
                updateView();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * Status precedence: a loaded story hides the status view, a pending reload shows LOADING, and
     * anything else shows ERROR.
     */
    private void updateView() {
        final StatusView.Status displayedStatus;
        if (loadedStory != null) {
            displayedStatus = StatusView.Status.HIDDEN;
        } else if (contentReloading) {
            displayedStatus = StatusView.Status.LOADING;
        } else {
            displayedStatus = StatusView.Status.ERROR;
        }

        statusView.setStatus(displayedStatus);

        // Consumes the one-shot flag, so later updateView calls (such as the one from
        // domDidLoadForHybridWebView) don't show the overlay again.
        if (hybridWebViewContentLoading) {
            hybridWebViewContentLoadingView.showLoading(true);
            hybridWebViewContentLoading = false;
        }

        // invalidateOptionsMenu makes the activity rebuild the menu, which runs
        // onCreateOptionsMenu and wires the share item.
        if (optionsMenuVisible && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Wires the web view's DOM-loaded callback, link-tap listener and, when the layout has a
     * fullscreen container, the fullscreen-capable chrome client. Returns early with hybridWebView
     * still null when there is no root view.
     */
    private void initializeHybridWebView() {
        View view = getView();

        if(view == null) {
            return;
        }

        // DOM load ends in domDidLoadForHybridWebView, and taps on links in the page come back
        // through urlWasTapped.
        hybridWebView = (HybridWebView) view.findViewById(R.id.fragment_story_detail_hybrid_web_view);
        hybridWebView.setDomDidLoadListener(this);

        webViewClient = new HybridWebViewClient();
        webViewClient.setTapListener(this);
        hybridWebView.setWebViewClient(webViewClient);

        fullscreenVideoView = (FrameLayout) view.findViewById(R.id.fragment_story_fullscreen_video_view);

        // Fullscreen video support is installed only when the layout has the container it expands
        // into.
        if (fullscreenVideoView != null) {
            hybridWebView.setWebChromeClient(new SupportsFullscreenWebChromeClient(fullscreenVideoView));
        }
    }

    /**
     * Builds the page in a fixed order: header entries, body entries with ads, then the footer. It
     * then renders the template from the grouped HTML, loads it, and attaches the native views in
     * the same list order.
     */
    private void configureHybridWebView(NavigationContext navigationContext) {
        if (loadedStory == null) {
            Log.d("Received a null story object, unable to initialize the Hybrid Web View");
            // Callers must only invoke this after a story has loaded; a null story throws here
            // instead of rendering an empty page.
            throw new RuntimeException();
        }

        // Built before the body so injectAd can attach it to each ad it loads.
        dfpAdDebugListener = AdDebugging.buildAdDebugListener(getActivity());

        // Get any content for the header section.
        configureHeaderContent();

        // Get any content for the main body.
        configureBodyContent(navigationContext);

        // Get the related topics view
        configureRelatedTopics();

        String template;
        try {
            template = Util.readRawResource(BarcelonaApplication.getApplication().getApplicationContext(), R.raw.article_detail, "UTF-8");
        } catch (Throwable exception) {
            // If the template can't be read, no HTML is loaded and no native views are attached;
            // the wrapper list stays filled.
            Log.exception(exception, "Error reading R.raw.article_detail");
            return;
        }

        Mustache.Compiler compiler  = Mustache.compiler();
        Template compiledTemplate   = compiler.compile(template);
        // Fills the template's placeholders with the map from buildTemplateMap; the header,
        // content and footer sections come from nativeViewsOrHtml as built above.
        String html                 = compiledTemplate.execute(buildTemplateMap());

        // The data is loaded with the fixed base URL, UTF-8 encoding and no history URL.
        hybridWebView.loadDataWithBaseURL(WEBVIEW_BASE_URL, html, "text/html", "utf-8",null);
        // Native views are handed over after the HTML so they can be matched to the placeholders
        // their HTML put in the page.
        addNativeViewsToHybridWebView();
    }

    /**
     * Header entries go in this order: featured media (a video header or gallery preview), the
     * byline view, then the font-size selector when it is enabled.
     */
    private void configureHeaderContent() {
        // Get the cover image, video, or gallery
        final NativeView nativeViewForFeaturedMedia = getNativeViewForFeaturedMedia();
        if (nativeViewForFeaturedMedia != null) {
            nativeViewsOrHtml.add(new HtmlContentWrapper(nativeViewForFeaturedMedia, HtmlContentWrapper.HtmlContentType.HEADER));
        }

        // Get the byline view
        final NativeView authorByLineAndSocialView = NativeViewManager.storyDetailBylineNativeView(loadedStory.getStory(), hybridWebView);

        if (authorByLineAndSocialView != null) {
            nativeViewsOrHtml.add(new HtmlContentWrapper(authorByLineAndSocialView, HtmlContentWrapper.HtmlContentType.HEADER));
        }

        // initialize the font size selector if applicable
        if (FontSizeChanger.shouldDisplayInlineFontViewer()) {
            final NativeView fontChangerView = NativeViewManager.fontSizeChangeView(hybridWebView,
                    true, ColorRef.CTA_CELL_BACKGROUND.get(), false, false, false);

            // Called right after creating the inline font view and before it is added to the
            // header.
            FontSizeChanger.processInlineFontViews();

            nativeViewsOrHtml.add(new HtmlContentWrapper(fontChangerView, HtmlContentWrapper.HtmlContentType.HEADER));
        }
    }

    /**
     * Walks the body injectables and counts each paragraph HTML (ending in </p>) and each native
     * view that has HTML. An ad is inserted when the count reaches a multiple of storyFrequency,
     * up to storyFrequencyMax. Example: frequency 2 with paragraphs p1 to p4 puts cached ad 0
     * after p2 and ad 1 after p4, with the counter reset to 0 after each ad.
     */
    private void configureBodyContent(@NonNull NavigationContext navigationContext) {
        final List<NativeViewOrHtml> hybridWebViewInjectables = getHybridWebViewInjectables(navigationContext);
        final List<DFPAd> cachedAdsList = getCachedAds(hybridWebViewInjectables);

        int adsInjected                     = 0;
        int lastInsertedParagraphElement    = 0;
        for (NativeViewOrHtml v : hybridWebViewInjectables) {
            if(v.getHtmlString() != null) {
                nativeViewsOrHtml.add(new HtmlContentWrapper(v.getHtmlString(), HtmlContentWrapper.HtmlContentType.CONTENT));
                if(v.getHtmlString().endsWith("</p>")) {
                    lastInsertedParagraphElement++;
                }
            } else if (v.getNativeView() != null && v.getNativeView().getHtml() != null){
                nativeViewsOrHtml.add(new HtmlContentWrapper(v.getNativeView(), HtmlContentWrapper.HtmlContentType.CONTENT));
                lastInsertedParagraphElement++;
            }

            // While an ad is delayed, 0 is passed so the frequency check can't fire; only the
            // delayed branch of shouldInjectAd can place the ad.
            int paragraphElementsSinceLast = lastInsertedParagraphElement;
            if(delayedAdInsertion) {
                paragraphElementsSinceLast = 0;
            }

            // Without a cached app config no ads are placed; the null check also comes first
            // because shouldInjectAd reads that config.
            if(AppConfig.readCachedAppConfig() != null && shouldInjectAd(paragraphElementsSinceLast, adsInjected, v)) {
                // The ad index equals the number of ads placed so far, so the cached list is
                // consumed in order.
                injectAd(cachedAdsList, adsInjected);
                adsInjected++;
                lastInsertedParagraphElement = 0;
            }
        }

        // If the frequency rule never fired (for example, fewer paragraphs than storyFrequency),
        // one ad is still placed at the end of the body, using cached ad 0, when there are ads.
        if (0 == adsInjected && cachedAdsList != null) {
            // Always place at least one ad in the body.
            injectAd(cachedAdsList, adsInjected);
        }
    }

    /**
     * Attaches the debug listener, starts loading the ad at the given index, and appends its
     * small-ad native view as body content after the element just added.
     */
    private void injectAd(@NonNull List<DFPAd> cachedAdsList, int adsInjected) {
        DFPAd ad = cachedAdsList.get(adsInjected);

        ad.setDfpAdDebugListener(dfpAdDebugListener);
        ad.loadAd();

        NativeView adWrapper = NativeViewManager.smallAd(ad);
        nativeViewsOrHtml.add(new HtmlContentWrapper(adWrapper, HtmlContentWrapper.HtmlContentType.CONTENT));
    }

    @Nullable
    private List<DFPAd> getCachedAds(@NonNull List<NativeViewOrHtml> hybridWebViewInjectables) {
        if (AppConfig.readCachedAppConfig() == null) {
            return null;
        }

        // Go through and create our cache of ads if needed.
        if (cachedAds == null || cachedAds.isEmpty()) {
            cachedAds = new ArrayList<>();

            // Grabbing the total ad we want to place in the body.
            int adCount = getAdCountForContentElements(hybridWebViewInjectables);

            // Create the ad for the first spot.
            DFPAd newAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), 0, adCount, false);
            cachedAds.add(newAd);

            // With three or more ads, create the ad for position 1 as well.
            if (adCount >= 3) {
                newAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), 1, adCount, false);
                cachedAds.add(newAd);
            }

            // Create ads for the remaining locations, until as many ads as we want to show exist.
            int offset = cachedAds.size() - 1;
            for (int i = cachedAds.size() + 1; i <= adCount; i++) {
                newAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), i - offset, adCount, false);
                cachedAds.add(newAd);
            }
        }

        return cachedAds;
    }

    /**
     * Checks in order: the storyFrequencyMax cap, then a pending delayed ad, then the frequency
     * rule. A due slot landing on non-paragraph HTML sets the delay flag and returns false, so the
     * ad goes in after the next element that is not such HTML.
     */
    private boolean shouldInjectAd(int lastInsertedParagraphElement, int adsInjected, NativeViewOrHtml v) {
        AppConfig appConfig = AppConfig.readCachedAppConfig();

        if(adsInjected >= appConfig.getAdConfig().getStoryFrequencyMax()) {
            return false;
        }
        if (delayedAdInsertion) {
            if(!adPlacementIsBetweenParagraphElements(v)) {
                delayedAdInsertion = false;
                return true;
            }
        }
        // storyFrequency must be nonzero; a zero throws ArithmeticException here and in
        // getAdCountForContentElements.
        if(lastInsertedParagraphElement > 0 && (lastInsertedParagraphElement % appConfig.getAdConfig().getStoryFrequency() == 0)) {
            if(adPlacementIsBetweenParagraphElements((v))) {
                delayedAdInsertion = true;
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for HTML strings that don't end in </p>, such as a heading. Paragraphs, and
     * elements without an HTML string such as native views, return false and can take an ad after
     * them.
     */
    private boolean adPlacementIsBetweenParagraphElements(NativeViewOrHtml v) {
        return v.getHtmlString() != null && !v.getHtmlString().endsWith("</p>");
    }

    /**
     * Asks each cached ad to reload if needed; does nothing when no ads have been built yet.
     */
    private void reloadAds() {
        // Reload any cached ads that need it.
        if (null != cachedAds && !cachedAds.isEmpty()) {
            for (DFPAd dfpAd : cachedAds) {
                dfpAd.reloadIfNecessary();
            }
        }
    }

    /**
     * The related-topics footer is added only when tags are present and the content has at least
     * one category.
     */
    private void configureRelatedTopics() {
        if (loadedStory.getStory().getContent().getTags().isPresent() && loadedStory.getStory().getContent().getCategories().size() != 0) {
            final NativeView cellRelatedTopicsNativeView = NativeViewManager.relatedTopics(loadedStory.getStory(), hybridWebView, createNavigationContext());
            nativeViewsOrHtml.add(new HtmlContentWrapper(cellRelatedTopicsNativeView, HtmlContentWrapper.HtmlContentType.FOOTER));
        }
    }

    /**
     * Reads the story CSS and fails hard with a RuntimeException if it can't, then concatenates
     * each wrapper's HTML into its header, content or footer section, keeping list order within
     * each section. It fills the map keys the article template uses.
     */
    private Map<String, String> buildTemplateMap() {
        final String cssNative;

        try {
            cssNative = Util.readRawResource(BarcelonaApplication.getApplication().getApplicationContext(), R.raw.story_body, "UTF-8");
        } catch (Throwable exception) {
            Log.exception(exception, "Error reading R.raw.story_body");
            throw new RuntimeException(exception);
        }

        StringBuilder strBuilderHeader      = new StringBuilder();
        StringBuilder strBuilderContent     = new StringBuilder();
        StringBuilder strBuilderFooter      = new StringBuilder();

        for (HtmlContentWrapper v : nativeViewsOrHtml) {
            switch (v.getContentType()) {
                case HEADER:
                    strBuilderHeader.append(v.getHtml());
                    break;
                case CONTENT:
                    strBuilderContent.append(v.getHtml());
                    break;
                case FOOTER:
                    strBuilderFooter.append(v.getHtml());
                    break;
            }
        }

        String htmlHeader    = strBuilderHeader.toString();
        // Only the body section goes through Jsoup, which parses the fragment and returns the
        // normalized inner HTML of the body; header and footer HTML are passed as built.
        String htmlArticle   = Jsoup.parse(strBuilderContent.toString()).body().html();
        String htmlFooter    = strBuilderFooter.toString();

        final String paperType           = StringRef.PAPER_TYPE.get();
        final String propertyShortName   = StringRef.PROPERTY_SHORT_NAME.get();
        Map<String, String> templateMap  = new HashMap<>();

        templateMap.put("paperType", paperType);
        templateMap.put("propertyShortName",   propertyShortName);
        templateMap.put("css",      cssNative);
        templateMap.put("header",   htmlHeader);
        templateMap.put("content",  htmlArticle);
        templateMap.put("footer",   htmlFooter);
        templateMap.put("deviceClass", "phone");

        // Empty when no font size is stored, so no font-size class is applied.
        String textFontClass = "";

        if (FontSizeChanger.isFontSizeStored()) {
            FontSizeChanger.FontSize fontSize = FontSizeChanger.getStoredFontSize().get();
            textFontClass = fontSize.getCssClass();
        }

        templateMap.put("textFontSize", textFontClass);

        return templateMap;
    }

    @Nullable
    private NativeView getNativeViewForFeaturedMedia() {
        @Nullable NativeView featuredMediaView;
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher nativeViewWithMediaClickDispatcher;
        nativeViewWithMediaClickDispatcher = NativeViewManager.cellGalleryPreviewNativeView(loadedStory.getStory(), categoryDepth, hybridWebView);

        if(loadedStory.getStory().getContent().getFeaturedMedia().isPresent() && loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().isPresent()) {
            hasFeaturedVideo = true;
            // Inserted at index 0 so the featured video's ID is checked before any inline video's
            // when the page view is logged.
            youtubeVideos.add(0, loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().get().getYoutubeVideoId());
            featuredMediaView = NativeViewManager.videoHeaderNativeView(loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().get(),
                    loadedStory.getStory(),
                    hybridWebView,
                    createNavigationContext(),
                    youTubeThumbnailLoaders,
                    this);
        } else {
            featuredMediaView = nativeViewWithMediaClickDispatcher.nativeView;
            // The listener is a plain object whose Guava @Subscribe method receives the preview's
            // click events.
            nativeViewWithMediaClickDispatcher.mediaClickDispatcher.setMediaClickListener(new Object() {
                @Subscribe
                public void mediaClicked(GalleryPreviewView.MediaContentElementClickedEvent mediaContentElementClickedEvent) {
                    final MediaContentElement    mediaContentElement         = mediaContentElementClickedEvent.getMediaContentElement();
                    final ContentMediaSource contentMediaSource             = new ContentMediaSource(loadedStory.getStoryContentKey(), loadedStory.getDatabaseCollection());

                    // The clicked item's index across all of the story's media picks the viewer:
                    // -1 opens the scrolling viewer without a start index, exactly one media item
                    // opens the paging viewer at 0, and anything else opens the scrolling viewer
                    // at that index.
                    final int       index = loadedStory.getStory().getContent().getAllMedia().indexOf(mediaContentElement);
                    FirebaseCrashlytics.getInstance().log("Crashlytics.log media click index " + index);
                    final Activity  activity  = getActivity();
                    if (activity != null) {
                        final Intent intent;
                        if (index == -1) {
                            Log.e("Received a click event for missing MediaContentElement %s in Content %s", mediaContentElement, loadedStory.getStory());
                            intent = ScrollingMediaActivity.createIntent(activity, contentMediaSource, Optional.of(createNavigationContext()));
                        } else if (loadedStory.getStory().getContent().getAllMedia().size() == 1) {
                            intent = PagingMediaActivity.Companion.createIntent(activity, 0, contentMediaSource, Optional.of(createNavigationContext()));
                        } else {
                            intent = ScrollingMediaActivity.createIntent(activity, contentMediaSource, index, Optional.of(createNavigationContext()));
                        }

                        startActivity(intent);
                    }
                }
            });
        }
        return featuredMediaView;
    }

    /**
     * Builds the inline gallery's native view and routes its clicks to the scrolling viewer. The
     * viewer source carries the element's position, and the start index is the clicked item's
     * index within this gallery; -1 opens the viewer without an index.
     */
    private NativeViewOrHtml getNativeViewForGalleryContentElement(GalleryContentElement galleryContentElement, int position) {
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher nativeViewWithMediaClickDispatcher = NativeViewManager.mediaContentListProviderNativeView(galleryContentElement, hybridWebView, loadedStory.getStory());
        nativeViewWithMediaClickDispatcher.mediaClickDispatcher.setMediaClickListener(new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void mediaClicked(GalleryPreviewView.MediaContentElementClickedEvent mediaContentElementClickedEvent) {
                final MediaContentElement    mediaContentElement         = mediaContentElementClickedEvent.getMediaContentElement();
                final InlineGallerySource inlineGallerySource     = new InlineGallerySource(loadedStory.getStoryContentKey(), loadedStory.getDatabaseCollection(), position);
                final int                    index                       = galleryContentElement.getAllMedia().indexOf(mediaContentElement);
                FirebaseCrashlytics.getInstance().log("Crashlytics.log media click index " + index);

                final Activity               activity                    = getActivity();

                if (activity != null) {
                    final Intent intent;
                    if (index == -1) {
                        Log.e("Received a click event for missing MediaContentElement %s in Content %s", mediaContentElement, loadedStory.getStory());
                        intent = ScrollingMediaActivity.createIntent(activity, inlineGallerySource, Optional.of(createNavigationContext()));
                    } else {
                        intent = ScrollingMediaActivity.createIntent(activity, inlineGallerySource, index, Optional.of(createNavigationContext()));
                    }

                    startActivity(intent);
                }
            }
        });

        return new NativeViewOrHtml(nativeViewWithMediaClickDispatcher.nativeView);
    }

    /**
     * Inline images always open the paging viewer at index 0 for this element's position, with no
     * navigation context.
     */
    private NativeViewOrHtml getNativeViewForImageContentElement(ImageContentElement imageContentElement, int position) {
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher nativeViewWithMediaClickDispatcher = NativeViewManager.mediaContentListProviderNativeView(imageContentElement, hybridWebView, loadedStory.getStory());
        nativeViewWithMediaClickDispatcher.mediaClickDispatcher.setMediaClickListener(new Object() {
            @Subscribe
            public void mediaClicked(GalleryPreviewView.MediaContentElementClickedEvent mediaContentElementClickedEvent) {
                final InlineImageSource    inlineImageSource           = new InlineImageSource(loadedStory.getStoryContentKey(), loadedStory.getDatabaseCollection(), position);
                FirebaseCrashlytics.getInstance().log("Crashlytics.log media click mediaCollectionSource " + inlineImageSource.toString());

                final Activity  activity  = getActivity();

                if (activity != null) {
                    final Intent intent;
                    intent = PagingMediaActivity.Companion.createIntent(activity,
                            0,
                            inlineImageSource,
                            Optional.absent());

                    startActivity(intent);
                }
            }
        });

        return new NativeViewOrHtml(nativeViewWithMediaClickDispatcher.nativeView);
    }

    /**
     * Turns each content element into an injectable. Galleries and images become native views with
     * click handling, videos become video views and record their ID future, and other elements
     * make their own. The position counter ties each element to its index for the media viewers.
     */
    private List<NativeViewOrHtml> getHybridWebViewInjectables(NavigationContext navigationContext) {
        List<NativeViewOrHtml> hybridWebViewInjectables = new ArrayList<>();

        int position = 0;

        // Both special content types prepend an extra injectable. For the first one the position
        // shifts to 1, but gallery and image positions subtract 1 again, so the first content
        // element still gets position 0.
        if(loadedStory.getStory().getContent() instanceof SunshineGirl) {
            hybridWebViewInjectables.add(Content.makeExceptHybridWebViewInjectable(loadedStory.getStory().getContent()));
            position++;
        }

        if(loadedStory.getStory().getContent() instanceof Pointer) {
            hybridWebViewInjectables.add(Content.makeExceptHybridWebViewInjectable(loadedStory.getStory().getContent()));
            // Here the position is set to 1 with no later subtraction, so the first content
            // element gets position 1.
            position = 1;
        }

        for (final ContentElement  contentElement : loadedStory.getStory().getContent().getContentElements()) {
             try {
                if (contentElement instanceof GalleryContentElement) {
                    int finalPosition = position;
                    if(loadedStory.getStory().getContent() instanceof SunshineGirl) {
                        finalPosition -= 1;
                    }
                    hybridWebViewInjectables.add(getNativeViewForGalleryContentElement((GalleryContentElement) contentElement, finalPosition));
                } else if(contentElement instanceof ImageContentElement) {
                    int finalPosition = position;
                    if(loadedStory.getStory().getContent() instanceof SunshineGirl) {
                        finalPosition -= 1;
                    }
                    hybridWebViewInjectables.add(getNativeViewForImageContentElement((ImageContentElement) contentElement, finalPosition));
                } else if(contentElement instanceof VideoContentElement)  {
                    hasInlineVideo = true;
                    youtubeVideos.add(((VideoContentElement) contentElement).getYoutubeVideoId());
                    hybridWebViewInjectables.add(NativeViewManager.videoElementNativeViewOrHtml((VideoContentElement) contentElement, loadedStory.getStory(), hybridWebView, navigationContext, youTubeThumbnailLoaders, this));
                } else  {
                    hybridWebViewInjectables.add(contentElement.makeInjectable(hybridWebView));
                }
            } catch (Throwable exception) {
                throw exception;
            }
            // Incremented for every element, media or not, so positions follow the element order
            // in the content.
            position++;
        }

        return hybridWebViewInjectables;
    }

    @Override
    public StickyViewHelper.StickyViewDimensions calculateDimensionsForStickyView() {
        HtmlContentWrapper htmlContentWrapper = null;

        for(HtmlContentWrapper v : nativeViewsOrHtml) {
            if(v.getContentType() == HtmlContentWrapper.HtmlContentType.HEADER) {
                htmlContentWrapper = v;
                break;
            }
        }

        stickyHeight = (getActivity().getWindow().getDecorView().getWidth() * 9) / 16;
        stickyWidth = getActivity().getWindow().getDecorView().getWidth();
        stickyThumbnailWidth = 1.0f;
        stickyThumbnailHeight = -1.0f;
        stickyAspectRatio = 1.7799988f;

        if(htmlContentWrapper != null && htmlContentWrapper.getNativeView() != null) {
            ViewGroup nativeView = htmlContentWrapper.getNativeView().getView();
            stickyHeight = nativeView.getHeight();
            stickyWidth = nativeView.getWidth();

            View youTubeThumbnailView = nativeView.findViewById(R.id.cell_story_detail_youTube_thumbnail);
            if(youTubeThumbnailView != null) {
                // The cast assumes the thumbnail's layout params are
                // PercentFrameLayout.LayoutParams, the type that carries the percent layout info.
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = ((PercentFrameLayout.LayoutParams)youTubeThumbnailView.getLayoutParams()).getPercentLayoutInfo();
                stickyThumbnailWidth = percentLayoutInfo.widthPercent;
                stickyThumbnailHeight = percentLayoutInfo.heightPercent;
                stickyAspectRatio = percentLayoutInfo.aspectRatio;
            }
        }

        stickyViewHelper = getStickyViewHelper();

        // StickyViewDimensions is an inner class, so it is created through the helper instance.
        return stickyViewHelper.new StickyViewDimensions(stickyWidth, stickyHeight, stickyAspectRatio, stickyThumbnailWidth, stickyThumbnailHeight);
    }

    @Override
    public StickyViewHelper getStickyViewHelper() {
        // Created lazily and kept, so later calls and calculateDimensionsForStickyView share one
        // helper.
        if(stickyViewHelper == null) {
            stickyViewHelper = new StickyViewHelper(getActivity());
        }
        return stickyViewHelper;
    }

    /**
     * Collects the native views in render-list order, skipping HTML-only wrappers, and registers
     * them with the web view in one call.
     */
    private void addNativeViewsToHybridWebView() {
        List<NativeView> nativeViews = Lists.newArrayList();
        for(HtmlContentWrapper htmlContentWrapper: nativeViewsOrHtml) {
            if(htmlContentWrapper.getNativeView() != null) {
                nativeViews.add(htmlContentWrapper.getNativeView());
            }
        }
        hybridWebView.addNativeViews(nativeViews);
    }

    @Override
    public void domDidLoadForHybridWebView(final HybridWebView view) {
        // The overlay is hidden with an animation after a 250 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hybridWebViewContentLoadingView.showLoadingAnimated(false);
            }
        }, 250);
        // Refreshes the status and menu; the overlay flag was consumed on load, so it is not shown
        // again.
        updateView();
    }

    /**
     * Hands menu item clicks to the shared click handler.
     */
    public void menuItemClicked(MenuItem item) {
        menuItemClickHandler.menuItemClicked(item);
    }

    @Override
    public void urlWasTapped(final String urlString) {
        Uri uri = Uri.parse(urlString);
        if(uri != null) {
            FirebaseCrashlytics.getInstance().log("Crashlytics.log media click urlWasTapped " + urlString);
            // The "intent" prefix test is case-sensitive, while the app-name test compares in
            // lower case.
            if (uri.toString().startsWith("intent") && uri.toString().toLowerCase().contains("soundcloud")) {
                launchSoundcloud(uri);
            } else if (uri.toString().startsWith("mailto")) {
                launchEmail(uri);
            } else {
                final HttpUrl httpUrl = HttpUrl.parse(urlString);
                if (httpUrl == null) {
                    Log.exception(new IllegalArgumentException(), "Unable to parse url %s within story id: %s", urlString, loadedStory.getStory().getContent().getId());
                    return;
                }

                final Activity activity = getActivity();
                if (activity != null) {
                    final Intent intent = DynamicPresentationActivity.newIntent(activity, new URLPresentationSource(httpUrl.toString(), Optional.of(createNavigationContext())));
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Takes the text between "tracks:" and the next "#" as the track ID and opens it as a sounds:
     * URI. For example, ".../tracks:12345#Intent;end" yields 12345. A missing marker makes
     * substring throw, and a missing app fails startActivity; both end in the toast.
     */
    private void launchSoundcloud(Uri uri) {
        try {
            String urlSubStr = uri.toString().substring(uri.toString().indexOf("tracks:"));
            String obtainedID = urlSubStr.substring(urlSubStr.indexOf(":") + 1, urlSubStr.indexOf("#"));

            Uri browserUri = Uri.parse("soundcloud://sounds:" + obtainedID);
            Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("Couldn't launch package");
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, "App may not be installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Everything after the first colon becomes the single recipient, so any query part of the
     * mailto link stays in the address.
     */
    private void launchEmail(Uri uri) {
        String urlStr = uri.toString();
        String email = urlStr.substring(urlStr.indexOf(":") + 1);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The chooser is shown with an empty title.
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Counts how many ads the body can take, using the same rule as configureBodyContent: every
     * storyFrequency-th paragraph or HTML-bearing native view. For example, frequency 3 over 7
     * counted elements gives 2. It reads the cached config without a null check, so callers must
     * check for config first, as getCachedAds does.
     */
    public int getAdCountForContentElements(@NonNull List<NativeViewOrHtml> hybridWebViewInjectables) {
        int storyFrequency = AppConfig.readCachedAppConfig().getAdConfig().getStoryFrequency();
        int paragraphElementCount = 0;
        int adCount = 0;
        for(NativeViewOrHtml v: hybridWebViewInjectables) {
            if(v.getHtmlString() != null && v.getHtmlString().endsWith("</p>")) {
                paragraphElementCount++;
                if(paragraphElementCount % storyFrequency == 0) {
                    adCount++;
                }
            } else if (v.getNativeView() != null && v.getNativeView().getHtml() != null) {
                paragraphElementCount++;
                if(paragraphElementCount % storyFrequency == 0) {
                    adCount++;
                }
            }
        }
        return adCount;
    }

    @NonNull
    @Override
    public String getBarcelonaFragmentTag() {
        // Returns the fragment's fixed tag.
        return TAG;
    }
}
