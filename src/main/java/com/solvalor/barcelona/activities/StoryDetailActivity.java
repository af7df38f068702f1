/*
 * Shows one story: the story is loaded asynchronously from the source carried in the launching
 * Intent, and on success a page is built from a Mustache template and loaded into a HybridWebView.
 * The page's header, body and footer are assembled in one ordered list of HTML fragments and
 * native views, with inline ads placed between body paragraphs at a frequency taken from the
 * cached app config. Flags set by lifecycle callbacks and by the load callback decide what the
 * status view, loading overlay and options menu show. After the story loads, each resume logs one
 * analytics page view, which first waits for any YouTube video id lookups. Link taps in the page
 * are routed to SoundCloud, an email chooser or an in-app URL screen.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.ContentLoadingView;
import com.solvalor.barcelona.HtmlContentWrapper;
import com.solvalor.barcelona.HybridWebViewClient;
import com.solvalor.barcelona.MenuItemClickHandler;
import com.solvalor.barcelona.NativeViewManager;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.SupportsFullscreenWebChromeClient;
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

/**
 * Displays a Story. Exposes a static
 * {@link #createIntent(Context, StoryContentSource, int, Optional)} for generating Intents.
 *
 */
public class StoryDetailActivity extends BarcelonaActivity
        implements HybridWebViewClient.UrlTapListener,
        HybridWebView.DomDidLoadListener, StickyViewHelper.StickyViewHelperCoordinator {

    /**
     * Passed to loadDataWithBaseURL so that relative references inside the generated page resolve
     * against this origin instead of a blank one.
     */
    private static final String WEBVIEW_BASE_URL = "https://content.example";

    public static final int YOUTUBE_STICKY_VIEW_ID = 999999;
    /**
     * Extra and saved-state keys are prefixed with the class name so they cannot clash with keys
     * another component puts in the same Intent or Bundle.
     */
    public static final String STORY_CONTENT_SOURCE =
            StoryDetailActivity.class.getName() + ".storyContentSource";
    public static final String CATEGORY_DEPTH_INTENT_KEY = StoryDetailActivity.class.getName()
            + ".categoryDepth";
    /**
     * Stores needToReloadAds across activity recreation, so ads built before the recreation still
     * reload on the next resume.
     */
    private static final String RELOAD_ADS_INSTANCE_STATE_KEY =
            StoryDetailActivity.class.getName() + ".shouldReloadAds";
    public static final String YOUTUBE_STICKY_VIEW = StoryDetailActivity.class.getName() +
            ".youtubeStickyView";

    /**
     * Ads are built once per story by getCachedAds, handed out by index in injectAd, reloaded in
     * onResume and cleaned up in onDestroy.
     */
    private List<DFPAd> cachedAds;
    /**
     * Read from the Intent in onCreate, with 0 when the extra is absent; only used to build the
     * featured-media preview.
     */
    private int categoryDepth;

    /**
     * The parent navigation context is added only when present; createNavigationContext then reads
     * a missing extra as Optional.absent.
     */
    public static Intent createIntent(Context packageContext, StoryContentSource storyContentSource,
                                      int categoryDepth,
                                      Optional<NavigationContext> parentContext) {
        Intent intent = new Intent(packageContext, StoryDetailActivity.class);
        intent.putExtra(STORY_CONTENT_SOURCE, storyContentSource);
        intent.putExtra(CATEGORY_DEPTH_INTENT_KEY, categoryDepth);
        if(parentContext.isPresent()){
            intent.putExtra(NavigationContext.INTENT_KEY_PARENT, parentContext.get());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + this.getClass().getName());
        // Must be set before loadStory runs at the end of onCreate, because loadStory calls it
        // directly.
        this.storyContentSource = (StoryContentSource) getIntent().getSerializableExtra
                (STORY_CONTENT_SOURCE);
        setContentView(R.layout.activity_story_detail);
        // Dark mode paints the window background black; otherwise the property's configured app
        // background colour is used.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        } else {
            this.getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        }
        // A launching Intent without the depth key gives depth 0.
        categoryDepth = getIntent().getExtras().containsKey(CATEGORY_DEPTH_INTENT_KEY) ?
                getIntent().getExtras().getInt(CATEGORY_DEPTH_INTENT_KEY) : 0;

        // Only a restored state carries this key; a fresh launch keeps the field's default of
        // false.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(RELOAD_ADS_INSTANCE_STATE_KEY)) {
            needToReloadAds = savedInstanceState.getBoolean(RELOAD_ADS_INSTANCE_STATE_KEY);
        }

        hybridWebViewContentLoadingView = (ContentLoadingView) findViewById(R.id.story_loading_view);
        hybridWebViewContentLoadingView.setBackgroundColor(Color.TRANSPARENT);
        statusView = (StatusView) findViewById(R.id.activity_story_detail_no_content_view);
        // Setting contentReloading before updateView makes the status view show LOADING instead of
        // ERROR until the new load finishes.
        statusView.setReloadListener(new StatusView.ReloadListener() {
            @Override
            public void requestReload() {
                contentReloading = true;
                loadStory();
                updateView();
            }
        });
        // The web view has to exist before loadStory, because the success callback configures it;
        // the toolbar starts without an up button until content has loaded.
        initializeHybridWebView();
        configureToolbar(false, false);
        loadStory();
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + this.getClass().getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated every time, but the return value hides it until a story has loaded;
        // updateView calls invalidateOptionsMenu after the load so it gets rebuilt and shown.
        getMenuInflater()
                .inflate(R.menu.activity_article_detail_menu, menu);
        Util.tintMenuIcons(menu);
        MenuItem shareMenuItem = menu.findItem(R.id.share_MenuItem);
        shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FirebaseCrashlytics.getInstance().log("Crashlytics.log menu click " + this.getClass().getName() + " menu " + item.toString());
                                // Taps before the story has loaded are consumed without sharing
                                // anything.
                                if (loadedStory == null) {
                    return true;
                }

                Content content = loadedStory.getStory().getContent();
                if (content != null) {
                    MediaSharingManager.getInstance().shareContent(StoryDetailActivity.this,
                            content);
                }
                return true;
            }
        });
        return optionsMenuVisible;
    }

    /**
     * Becomes true after any pause and is kept in the saved state, so the next resume refreshes
     * the cached ads.
     */
    private boolean needToReloadAds = false;

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag means a load finishing while paused does not log; the page view is
        // logged on the following resume.
        needToLogPageView = false;
        needToReloadAds = true;
        hybridWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before logging so every return to the screen logs a fresh page view; if
        // no story is loaded yet, logging waits until loadStory succeeds.
        needToLogPageView = true;
        hybridWebView.onResume();
        logPageViewIfNeeded();
        if (needToReloadAds) {
            reloadAds();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases every cached ad and YouTube thumbnail loader created for this story.
        super.onDestroy();
        if (cachedAds != null && !cachedAds.isEmpty()) {
            for (DFPAd cachedAd : cachedAds) {
                cachedAd.cleanup();
            }
        }
        for (YouTubeThumbnailLoader loader : youTubeThumbnailLoaders) {
            loader.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RELOAD_ADS_INSTANCE_STATE_KEY, needToReloadAds);
    }

    /**
     * Dereferences loadedStory, so it throws NullPointerException before a story has loaded;
     * logPageViewIfNeeded relies on catching that. An absent origin URL path becomes an empty
     * string.
     */
    private NavigationContext createNavigationContext() {
        Optional<NavigationContext> parent = Optional.fromNullable((NavigationContext)getIntent().getSerializableExtra(AbstractNavigationContext.INTENT_KEY_PARENT));
        return new StoryNavigationContext(parent, loadedStory.getStory().getContent().getId(), loadedStory.getStory().getContent().getHeadline(), loadedStory.getStory().getContent().getOriginUrlPath().or(""));
    }

    /**
     * Set on resume and cleared on pause and after each page view, so at most one page view is
     * logged per visible period.
     */
    private boolean needToLogPageView = false;

    private void logPageViewIfNeeded() {
        if (needToLogPageView) {
            NavigationContext navigationContext = null;
            try {
                // Leaving without clearing the flag lets a later call, such as the one after a
                // successful load, log the page view instead.
                navigationContext = createNavigationContext();
            }catch (Exception e){
                return;
            }
            final HashMap<String, String> dimensions = new HashMap<>();
            // Any failure while gathering story details leaves the dimensions gathered so far and
            // still logs the page view.
            try {
                if(loadedStory.getStory().getContent().getPublishedOn().isPresent()) {
                    dimensions.put("storyDate", loadedStory.getStory().getContent().getPublishedOn().get().toString());
                    dimensions.put("timezone", loadedStory.getStory().getContent().getPublishedOn().get().getZone().getID());
                }

                List<String> author = new ArrayList<>();
                for (Author auth : loadedStory.getStory().getContent().getAuthors()) {
                    author.add(auth.getName());
                }
                // Null author names are dropped, so names "A", null, "B" give "A,B".
                dimensions.put("writerByline", Joiner.on(",").skipNulls().join(author));
                dimensions.put("wcmID", loadedStory.getStory().getContent().getId());

                // Video is checked after image, so when both are present "featuredMedia" is
                // "Video".
                if(loadedStory.getStory().getContent().getFeaturedMedia().isPresent()) {
                    if(loadedStory.getStory().getContent().getFeaturedMedia().get().getImage().isPresent()) dimensions.put("featuredMedia", "Image");
                    if(loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().isPresent()) dimensions.put("featuredMedia", "Video");
                }

                if(storyContentSource instanceof StoryContentSource.RemoteStoryContentSource){
                    if(((StoryContentSource.RemoteStoryContentSource) storyContentSource).isPushNotification()){
                        dimensions.put("isPushNotification", "true");
                    }
                }
            } catch (Exception e) {
                Log.d("Error in Log Page for story info");
            }

            if(hasInlineVideo || hasFeaturedVideo) {
                if(hasInlineVideo) dimensions.put("hasInlineVideo", "true");
                if(hasFeaturedVideo) dimensions.put("hasFeaturedVideo", "true");
                // successfulAsList turns failed or cancelled lookups into null entries instead of
                // failing the whole list, which is why each entry is null-checked below.
                ListenableFuture<List<Optional<String>>> videoFuture = Futures.successfulAsList(youtubeVideos);

                // The lookups finish on the main thread, so the page view waits for them in a
                // callback there; blocking this (main) thread on them would never return.
                final NavigationContext videoNavigationContext = navigationContext;
                Futures.addCallback(videoFuture, new FutureCallback<List<Optional<String>>>() {
                    @Override
                    public void onSuccess(List<Optional<String>> videoIds) {
                        try {
                            // Only the first id found is reported; getNativeViewForFeaturedMedia
                            // inserts the featured video's lookup at index 0, so it wins over
                            // inline videos.
                            for (Optional<String> videoId : videoIds) {
                                if (videoId != null && videoId.isPresent()) {
                                    dimensions.put("hasVideo", "true");
                                    dimensions.put("videoID", videoId.get());
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.d("Error in Log Page for video info");
                        }
                        AnalyticsManager.getInstance().logPageView(
                                videoNavigationContext, EventContentType.Story, Optional.of(dimensions));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("Error in Log Page for video info");
                        AnalyticsManager.getInstance().logPageView(
                                videoNavigationContext, EventContentType.Story, Optional.of(dimensions));
                    }
                }, BarcelonaApplication.getApplication().getMainThreadExecutor());
                // Cleared right away, before the callback runs, so another call during the wait
                // does not log the same visit twice.
                needToLogPageView = false;
                return;
            }
            AnalyticsManager.getInstance().logPageView(
                    navigationContext, EventContentType.Story, Optional.of(dimensions));
            needToLogPageView = false;
        }
    }

    /**
     * asynchronously loads an {@link Story}
     */
    private void loadStory() {
        // The callback runs on the main thread executor, because it touches views and activity
        // state.
        ListenableFuture<StoryContentSource.LoadedStory> future = storyContentSource.loadStory();
        Futures.addCallback(future, new FutureCallback<StoryContentSource.LoadedStory>() {
            @Override
            public void onSuccess(StoryContentSource.LoadedStory result) {
                // A result that arrives after the activity was destroyed is dropped.
                if (isDestroyed()) {
                    return;
                }
                loadedStory = result;
                Log.d("Successfully fetched Story for key: %s",
                        loadedStory.getStoryContentKey());
                contentReloading = false;
                // Order matters: the menu flag and loading-overlay flag must be set before
                // updateView reads them, configureHybridWebView needs loadedStory, and logging
                // comes last because only now can a navigation context be built.
                optionsMenuVisible = true;
                hybridWebViewContentLoading = true;
                updateView();
                configureToolbar(false, true);
                configureHybridWebView(createNavigationContext());
                logPageViewIfNeeded();
            }

            @Override
            public void onFailure(Throwable t) {
                // loadedStory stays null and contentReloading is cleared, so updateView shows the
                // ERROR status with its reload action.
                Log.d("Fetch failed: %s", Throwables.getStackTraceAsString(t));
                contentReloading = false;
                updateView();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * True only between a reload request and the end of that load; it picks LOADING over ERROR
     * while no story is present.
     */
    private boolean contentReloading;

    /**
     * Update this Activity's view to reflect our current state
     */
    private void updateView() {
        // A loaded story always hides the status view; otherwise a pending reload shows LOADING
        // and anything else shows ERROR.
        StatusView.Status statusViewStatus;
        if (loadedStory != null) {
            statusViewStatus = StatusView.Status.HIDDEN;
        } else if (contentReloading) {
            statusViewStatus = StatusView.Status.LOADING;
        } else {
            statusViewStatus = StatusView.Status.ERROR;
        }
        statusView.setStatus(statusViewStatus);

        // One-shot: the flag is cleared after showing the overlay, so later updateView calls, such
        // as the one after the DOM loads, do not show it again.
        if (hybridWebViewContentLoading) {
            hybridWebViewContentLoadingView.showLoading(true);
            hybridWebViewContentLoading = false;
        }

        if (optionsMenuVisible) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Prep the toolbar
     * @param onDeepLink if the masthead should be visible
     * @param isAfterContentLoaded if the toolbar should display the up button
     */
    private void configureToolbar(boolean onDeepLink, boolean isAfterContentLoaded) {
        // Called once with no up button during onCreate and again after the load; each call sets
        // the toolbar as the support action bar again.
        BarcelonaToolbarContainer toolbarContainer =
                (BarcelonaToolbarContainer) findViewById(R.id.activity_story_detail_toolbar_wrapper);

        // Both calls in this class pass false, so the masthead stays hidden.
        toolbarContainer.setMastheadVisible(onDeepLink);

        BarcelonaToolbar toolbar =
                (BarcelonaToolbar) toolbarContainer.findViewById(R.id.barcelona_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(isAfterContentLoaded);
                if (isAfterContentLoaded) {
                    Util.tintToolbarBackButton(actionBar, this);
                }
            }
        }
    }

    private StoryContentSource storyContentSource;

    /**
     * The {@link Story} that backs {@code this}. It will be loaded asynchronously and displayed
     * when available
     */
    private StoryContentSource.LoadedStory loadedStory;

    /**
     * Shows the loading and error states of {@code this}
     */
    private StatusView statusView;

    private boolean optionsMenuVisible;

    private HybridWebViewClient webViewClient;
    private FrameLayout fullscreenVideoView;

    /**
     * Set by the load callback and consumed by updateView to show the web view's loading overlay
     * once.
     */
    private boolean hybridWebViewContentLoading;

    /**
     * The activity listens for the DOM having loaded and for tapped links; the fullscreen-capable
     * chrome client is installed only when the layout has the fullscreen video container.
     */
    private void initializeHybridWebView() {
        hybridWebView = (HybridWebView) findViewById(R.id.activity_story_detail_hybrid_web_view);
        hybridWebView.setDomDidLoadListener(this);
        webViewClient = new HybridWebViewClient();
        webViewClient.setTapListener(this);
        hybridWebView.setWebViewClient(webViewClient);

        fullscreenVideoView = (FrameLayout) findViewById(R.id.activity_story_fullscreen_video_view);
        if (fullscreenVideoView != null) {
            hybridWebView.setWebChromeClient(new SupportsFullscreenWebChromeClient(fullscreenVideoView));
        }
    }

    /**
     * Handles items routed through menuItemClicked.
     */
    private MenuItemClickHandler menuItemClickHandler = new MenuItemClickHandler();

    /**
     * Builds the header, body and footer of the loaded story
     * and loads the resulting HTML into the HybridWebView
     */
    private void configureHybridWebView(NavigationContext navigationContext) {
        Context context =
                BarcelonaApplication.getApplication().getApplicationContext();

        // Reaching here without a story is treated as a programming error and ends in an unchecked
        // exception.
        if (loadedStory == null) {
            Log.d("Received a null story object, unable to initialize the Hybrid Web View");
            throw new RuntimeException();
        }

        // Must be built before configureBodyContent, because injectAd attaches it to each inline
        // ad.
        dfpAdDebugListener = AdDebugging.buildAdDebugListener(this);

        configureHeaderContent();
        configureBodyContent(navigationContext);
        configureRelatedTopics();

        /**
         * Load HTML into HybridWebView
         * First, read HTML-document from resource
         * Then define template map
         * Implement Template
         * And load final Template into HybridWebView
         */

        String html;
        // If the template cannot be read, nothing is loaded into the web view and no native views
        // are attached.
        try {
            html = Util.readRawResource(context,
                    R.raw.article_detail, "UTF-8");
        } catch (Throwable e) {
            //Failed to read resource, terminate
            Log.exception(e, "Error reading R.raw.article_detail");
            return;
        }

        // The compiled template's placeholders are filled from the map built from the accumulated
        // fragments.
        Template template = Mustache.compiler().compile(html);
        Map<String, String> map = buildTemplateMap();

        hybridWebView.loadDataWithBaseURL(WEBVIEW_BASE_URL,
                template.execute(map), "text/html", "utf-8", null);

        addNativeViewsToHybridWebView();
    }

    /** The accumulating list of view generators that represent the content of the story */
    private List<HtmlContentWrapper> nativeViewsOrHtml = Lists.newArrayList();

    /** Grab elements to display as header within HybridWebView */
    private void configureHeaderContent() {
        NativeView headerNativeView = getNativeViewForFeaturedMedia();
        if (headerNativeView != null) {
            nativeViewsOrHtml.add(new HtmlContentWrapper(headerNativeView,
                    HtmlContentWrapper.HtmlContentType.HEADER));
        }

        NativeView nativeView = NativeViewManager
                .storyDetailBylineNativeView(loadedStory.getStory(), hybridWebView);
        if (nativeView != null) {
            nativeViewsOrHtml.add(new HtmlContentWrapper(nativeView,
                    HtmlContentWrapper.HtmlContentType.HEADER));
        }

        if (FontSizeChanger.shouldDisplayInlineFontViewer()) {
            nativeView = NativeViewManager
                    .fontSizeChangeView(hybridWebView, true, ColorRef.CTA_CELL_BACKGROUND.get(),
                            false, false, false);

            FontSizeChanger.processInlineFontViews();
            nativeViewsOrHtml.add(new HtmlContentWrapper(nativeView,
                    HtmlContentWrapper.HtmlContentType.HEADER));
        }

    }

    /** Grab elements to display as body (scrollable) within HybridWebView */
    private void configureBodyContent(NavigationContext navigationContext) {
        int numberOfInlineAdsInjected = 0;
        int numberOfParagraphsBeforeLastAd = 0;
        List<NativeViewOrHtml> paragraphElements = getHybridWebViewInjectables(navigationContext);
        List<DFPAd> ads = getCachedAds(paragraphElements);

        for (NativeViewOrHtml paragraphElement : paragraphElements) {
            if (paragraphElement.getHtmlString() != null) {
                nativeViewsOrHtml.add(new HtmlContentWrapper(paragraphElement.getHtmlString(),
                        HtmlContentWrapper.HtmlContentType.CONTENT));
                // Only fragments that end in a closing paragraph tag count toward the next ad;
                // other HTML is added without changing the count.
                if (paragraphElement.getHtmlString().endsWith("</p>")) {
                    numberOfParagraphsBeforeLastAd++;
                }
            } else if (paragraphElement.getNativeView() != null &&
                    paragraphElement.getNativeView().getHtml() != null) {
                    nativeViewsOrHtml.add(new HtmlContentWrapper(paragraphElement.getNativeView(),
                            HtmlContentWrapper.HtmlContentType.CONTENT));
                    numberOfParagraphsBeforeLastAd++;
            }

            // Without a cached app config no inline ads are placed; getCachedAds also returns null
            // in that case.
            if (AppConfig.readCachedAppConfig() != null
                    && shouldInjectAd((delayedAdInsertion ? 0 : numberOfParagraphsBeforeLastAd), numberOfInlineAdsInjected, paragraphElement)) {
                injectAd(ads, numberOfInlineAdsInjected);
                numberOfInlineAdsInjected++;
                numberOfParagraphsBeforeLastAd = 0;
            }
        }

        // When no inline slot was reached, one ad, the first cached one, is appended after the
        // whole body.
        if (numberOfInlineAdsInjected == 0 && ads != null) {
            injectAd(ads, numberOfInlineAdsInjected);
        }
    }

    /**
     * The n-th inline ad uses cachedAds entry n, so the list needs an entry for every ad injected;
     * each ad starts loading before it is wrapped as a native view.
     */
    private void injectAd(List<DFPAd> ads, int numberOfInlineAdsInjected) {
        DFPAd inlineAd = ads.get(numberOfInlineAdsInjected);
        inlineAd.setDfpAdDebugListener(dfpAdDebugListener);
        inlineAd.loadAd();
        NativeView adNativeView = NativeViewManager.smallAd(inlineAd);
        nativeViewsOrHtml.add(new HtmlContentWrapper(adNativeView,
                HtmlContentWrapper.HtmlContentType.CONTENT));
    }

    /**
     * Set when an ad slot falls on an HTML fragment that is not a closed paragraph; the ad then
     * goes after the next element that is not such a fragment.
     */
    private boolean delayedAdInsertion;
    private DFPAd.DFPAdDebugListener dfpAdDebugListener;

    /**
     * Builds the list once and reuses it while it is non-empty. The size is adCount, but at least
     * 1: with adCount 5 positions 0 to 4 are built, with adCount 2 positions 0 and 2, and with
     * adCount 0 or 1 only position 0.
     */
    private List<DFPAd> getCachedAds(List<NativeViewOrHtml> paragraphElements){
        if (AppConfig.readCachedAppConfig() == null) return null;

        if (cachedAds != null && !cachedAds.isEmpty()) {
            return cachedAds;
        }

        cachedAds = new ArrayList<>();

        int adCount = getAdCountForContentElements(paragraphElements);
        DFPAd leaderBoardAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), 0, adCount, false);
        cachedAds.add(leaderBoardAd);
        // The position-1 ad is requested only for stories with three or more ads.
        if (adCount >= 3) {
            DFPAd mobilePremiumAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), 1, adCount, false);
            cachedAds.add(mobilePremiumAd);
        }

        // The offset keeps the following positions contiguous after the ads above: with two
        // already cached, offset 1 maps i = 3..5 to positions 2..4.
        int cacheOffset = cachedAds.size() - 1;
        for (int i = cachedAds.size() + 1; i <= adCount; i++) {
            DFPAd thisAd = DFPAdGenerator.getContentAd(loadedStory.getStory().getContent(), i - cacheOffset, adCount, false);
            cachedAds.add(thisAd);
        }

        return cachedAds;
    }

    /**
     * Never more than the configured maximum number of ads; a pending delayed slot is filled at
     * the first element that is not an unclosed HTML fragment; otherwise a slot opens when the
     * paragraph count is a positive multiple of the story frequency.
     */
    private boolean shouldInjectAd(int numberOfParagraphsSinceLastAd, int numberOfAdsInjected,
                                   NativeViewOrHtml htmlElement) {
        AppConfig appConfig = AppConfig.readCachedAppConfig();
        if (numberOfAdsInjected >= appConfig.getAdConfig().getStoryFrequencyMax()) {
            return false;
        }

        if (delayedAdInsertion) {
            if (!adPlacementIsBetweenParagraphElements(htmlElement)) {
                delayedAdInsertion = false;
                return true;
            } else {
                return false;
            }
        }

        // With frequency 4, counts 4 and 8 open a slot while 0 and 5 do not; the count passed in
        // is reset to 0 after each ad.
        if (numberOfParagraphsSinceLastAd > 0 && numberOfParagraphsSinceLastAd %
                appConfig.getAdConfig().getStoryFrequency() == 0) {
            if (adPlacementIsBetweenParagraphElements(htmlElement)) {
                delayedAdInsertion = true;
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for an HTML string that does not end in a closing paragraph tag; native views and
     * closed paragraphs give false.
     */
    private boolean adPlacementIsBetweenParagraphElements(NativeViewOrHtml htmlElement) {
        return htmlElement.getHtmlString() != null && !htmlElement.getHtmlString().endsWith("</p>");
    }



    /**
     * Called from onResume after a pause; each ad decides for itself whether it needs to reload.
     */
    private void reloadAds() {
        if (cachedAds != null && !cachedAds.isEmpty()) {
            for (DFPAd ad : cachedAds) {
                ad.reloadIfNecessary();
            }
        }
    }

    /** Grab elements to display as footer within HybridWebView */
    private void configureRelatedTopics() {
        if (loadedStory.getStory().getContent().getTags().isPresent() &&
                loadedStory.getStory().getContent().getCategories().size() != 0) {
                NativeView nativeView = NativeViewManager
                        .relatedTopics(loadedStory.getStory(), hybridWebView, createNavigationContext());
                nativeViewsOrHtml.add(new HtmlContentWrapper(nativeView,
                        HtmlContentWrapper.HtmlContentType.FOOTER));
        }


    }

    /**
     * Unlike the template read in configureHybridWebView, failing to read the CSS resource throws
     * instead of returning.
     */
    private Map<String, String> buildTemplateMap() {
        String css;
        try {
            css = Util.readRawResource(BarcelonaApplication.getApplication()
                            .getApplicationContext(),
                    R.raw.story_body, "UTF-8");
        } catch (Throwable throwable) {
            Log.exception(throwable, "Error reading R.raw.story_body");
            throw new RuntimeException(throwable);
        }

        StringBuilder headerBuilder = new StringBuilder();
        StringBuilder contentBuilder = new StringBuilder();
        StringBuilder footerBuilder = new StringBuilder();
        for (HtmlContentWrapper htmlContentWrapper : nativeViewsOrHtml) {
            switch(htmlContentWrapper.getContentType()) {
                case HEADER:
                    headerBuilder.append(htmlContentWrapper.getHtml());
                    break;
                case CONTENT:
                    contentBuilder.append(htmlContentWrapper.getHtml());
                    break;
                case FOOTER:
                    footerBuilder.append(htmlContentWrapper.getHtml());
                    break;
            }
        }

        // Run the content through Jsoup and keep only the resulting body HTML
        String header = headerBuilder.toString();
        // Parsing and serializing again through Jsoup means the body section receives Jsoup's
        // normalized body markup instead of the raw concatenated fragments; the header and footer
        // are not normalized.
        String content = Jsoup.parse(contentBuilder.toString()).body().html();
        String footer = footerBuilder.toString();

        String paperType = StringRef.PAPER_TYPE.get();
        String propertyShortName = StringRef.PROPERTY_SHORT_NAME.get();

        Map<String, String> map = new HashMap<>();
        map.put("paperType", paperType);
        map.put("propertyShortName", propertyShortName);
        map.put("css", css);
        map.put("header", header);
        map.put("content", content);
        map.put("footer", footer);
        map.put("deviceClass", "phone");
        // The stored font size's CSS class, or an empty string when no size has been stored.
        map.put("textFontSize", (FontSizeChanger.isFontSizeStored()
                ? FontSizeChanger.getStoredFontSize().get().getCssClass() : ""));
        return map;
    }

    /**
     * The gallery preview is always built first, but when the featured media has a video, the
     * video header is returned instead, and its id lookup is put at the front of youtubeVideos.
     */
    private NativeView getNativeViewForFeaturedMedia() {
        // first create the preview view
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher galleryPreviewNativeViewWithMediaClickDispatcher =
                NativeViewManager.cellGalleryPreviewNativeView(
                        loadedStory.getStory(), categoryDepth, hybridWebView);

        // check for featured video
        if (loadedStory.getStory().getContent().getFeaturedMedia().isPresent() && loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().isPresent()) {
            hasFeaturedVideo = true;
            youtubeVideos.add(0, loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().get().getYoutubeVideoId());
            return NativeViewManager.videoHeaderNativeView(loadedStory.getStory().getContent().getFeaturedMedia().get().getVideo().get(), loadedStory.getStory(), hybridWebView, createNavigationContext(), youTubeThumbnailLoaders, this);
        }

        // The listener is a plain object whose @Subscribe method receives the click events
        // dispatched by the preview.
        galleryPreviewNativeViewWithMediaClickDispatcher.mediaClickDispatcher
                .setMediaClickListener(new Object() {
                    @Subscribe
                    public void mediaClicked(GalleryPreviewView.
                            MediaContentElementClickedEvent event) {
                        MediaContentElement mediaContentElement = event
                                .getMediaContentElement();

                        ContentMediaSource contentMediaSource = new ContentMediaSource(
                                loadedStory.getStoryContentKey(),
                                loadedStory.getDatabaseCollection());

                        Intent intent;
                        // A click on media missing from the story opens the scrolling viewer
                        // without a start position; a story with exactly one media item opens the
                        // paging viewer at 0; otherwise the scrolling viewer opens at the clicked
                        // item.
                        int position = loadedStory.getStory().getContent().getAllMedia()
                                .indexOf(mediaContentElement);
                        if (position == -1) {
                            Log.e("Received a click event for missing MediaContentElement " +
                                    "%s in Content %s", mediaContentElement, loadedStory.getStory());
                            intent = ScrollingMediaActivity.createIntent(StoryDetailActivity.this,
                                    contentMediaSource, Optional.of(createNavigationContext()));
                        } else {
                            if (loadedStory.getStory().getContent().getAllMedia().size() == 1) {
                                intent = PagingMediaActivity.Companion
                                        .createIntent(StoryDetailActivity.this,
                                                0, contentMediaSource, Optional.of(createNavigationContext()));
                            } else {
                                intent = ScrollingMediaActivity.createIntent(StoryDetailActivity.this,
                                        contentMediaSource, position, Optional.of(createNavigationContext()));
                            }
                        }
                        startActivity(intent);
                    }
                });
        return galleryPreviewNativeViewWithMediaClickDispatcher.nativeView;
    }

    /**
     * contentPosition is the element's index in the story's content elements, which lets
     * InlineGallerySource find this gallery again; the clicked item's index within the gallery
     * becomes the start position.
     */
    private NativeViewOrHtml getNativeViewForGalleryContentElement(
            final GalleryContentElement galleryContentElement, final int contentPosition) {
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher
                galleryPreviewNativeViewWithMediaClickDispatcher = NativeViewManager
                .mediaContentListProviderNativeView(galleryContentElement,
                        hybridWebView, loadedStory.getStory());

        galleryPreviewNativeViewWithMediaClickDispatcher.mediaClickDispatcher
                .setMediaClickListener(
                        new Object() {
                            @Subscribe
                            public void mediaClicked(GalleryPreviewView.
                                    MediaContentElementClickedEvent event) {
                                MediaContentElement mediaContentElement = event
                                        .getMediaContentElement();

                                FirebaseCrashlytics.getInstance().log("Crashlytics.log galleryPreviewNativeViewWithMediaClickDispatcher media " + this.getClass().getName());
                                                                InlineGallerySource inlineGallerySource =
                                        new InlineGallerySource(
                                                loadedStory.getStoryContentKey(),
                                                loadedStory.getDatabaseCollection(),
                                                contentPosition);
                                Intent intent;
                                int position = galleryContentElement.getAllMedia()
                                        .indexOf(mediaContentElement);
                                if (position == -1) {
                                    Log.e("Received a click event for missing MediaContentElement " +
                                            "%s in Content %s", mediaContentElement,
                                            loadedStory.getStory());
                                    intent = ScrollingMediaActivity.createIntent(StoryDetailActivity.this,
                                            inlineGallerySource, Optional.of(createNavigationContext()));
                                } else {
                                    intent = ScrollingMediaActivity.createIntent(StoryDetailActivity.this,
                                            inlineGallerySource, position, Optional.of(createNavigationContext()));
                                }
                                startActivity(intent);
                            }
                        }
                );
        return new NativeViewOrHtml(galleryPreviewNativeViewWithMediaClickDispatcher.nativeView);
    }

    /**
     * A tap always opens the paging viewer at index 0 over a source built from this single
     * element, and passes no parent navigation context.
     */
    private NativeViewOrHtml getNativeViewForImageContentElement(
            final ImageContentElement imageContentElement, final int contentPosition) {
        NativeViewManager.GalleryPreviewNativeViewWithMediaClickDispatcher
                galleryPreviewNativeViewWithMediaClickDispatcher = NativeViewManager
                .mediaContentListProviderNativeView(imageContentElement,
                        hybridWebView, loadedStory.getStory());
        galleryPreviewNativeViewWithMediaClickDispatcher.mediaClickDispatcher
                .setMediaClickListener(new Object() {
                    @Subscribe
                    public void mediaClicked(GalleryPreviewView.MediaContentElementClickedEvent event) {
                        // The ImageContentElement needs to be broken into a gallery
                        // containing only itself.
                                                FirebaseCrashlytics.getInstance().log("Crashlytics.log galleryPreviewNativeViewWithMediaClickDispatcher " + this.getClass().getName());
                                                InlineImageSource inlineImageSource =
                                new InlineImageSource(
                                        loadedStory.getStoryContentKey(),
                                        loadedStory.getDatabaseCollection(),
                                        contentPosition);
                        Intent intent = PagingMediaActivity.Companion
                                .createIntent(StoryDetailActivity.this,
                                0, inlineImageSource, Optional.absent());
                        startActivity(intent);
                    }
                });
        return new NativeViewOrHtml(galleryPreviewNativeViewWithMediaClickDispatcher.nativeView);
    }

    /**
     * SunshineGirl and Pointer content add a content-level injectable before the elements. Videos
     * also set hasInlineVideo and queue their id lookup for page-view logging.
     */
    private List<NativeViewOrHtml> getHybridWebViewInjectables(NavigationContext navigationContext) {

        List<NativeViewOrHtml> injectables = new ArrayList<>();

        if (loadedStory.getStory().getContent() instanceof SunshineGirl) {
            injectables.add(Content.makeExceptHybridWebViewInjectable(
                    loadedStory.getStory().getContent()));
        }

        if (loadedStory.getStory().getContent() instanceof Pointer) {
            injectables.add(Content.makeExceptHybridWebViewInjectable(
                    loadedStory.getStory().getContent()));
        }

        // Counts every element of any type, so the index passed to the gallery and image builders
        // matches the element's place in getContentElements.
        int contentElementCount = 0;
        for (ContentElement contentElement : loadedStory.getStory().getContent().getContentElements()) {
            try {
                if (contentElement instanceof GalleryContentElement) {
                    injectables.add(getNativeViewForGalleryContentElement(
                            (GalleryContentElement) contentElement, contentElementCount));
                } else if (contentElement instanceof ImageContentElement) {
                    injectables.add(getNativeViewForImageContentElement(
                            (ImageContentElement) contentElement, contentElementCount));
                } else if (contentElement instanceof VideoContentElement) {
                    hasInlineVideo = true;
                    youtubeVideos.add(((VideoContentElement) contentElement)
                            .getYoutubeVideoId());
                    injectables.add(NativeViewManager.videoElementNativeViewOrHtml(
                            (VideoContentElement) contentElement,
                            loadedStory.getStory(), hybridWebView, navigationContext,
                            youTubeThumbnailLoaders, this));
                } else {
                    injectables.add(contentElement.makeInjectable(hybridWebView));
                }
            } finally {
                // Incremented in finally so the index still advances when a builder throws; the
                // exception itself is not caught here.
                contentElementCount++;
            }
        }

        return injectables;
    }


    /**
     * Measurements reported to the sticky-view helper; they are recomputed on each
     * calculateDimensionsForStickyView call.
     */
    private StickyViewHelper stickyViewHelper;
    private int stickyWidth;
    private int stickyHeight;
    private float stickyThumbnailWidth;
    private  float stickyThumbnailHeight;
    private float stickyAspectRatio;

    /**
     * Starts from a full-width 16:9 box, with width 1080 giving height 9 * 1080 / 16 = 607 in
     * integer arithmetic. If the first HEADER entry has a native view, its measured size replaces
     * that, and a YouTube thumbnail inside it supplies the percent width, height and aspect ratio.
     */
    @Override
    public StickyViewHelper.StickyViewDimensions calculateDimensionsForStickyView() {
        HtmlContentWrapper headerWrapper = null;

        for (HtmlContentWrapper wrapper : nativeViewsOrHtml) {
            if (wrapper.getContentType() == HtmlContentWrapper.HtmlContentType.HEADER) {
                headerWrapper = wrapper;
                break;
            }
        }

        stickyHeight = 9 * (getWindow().getDecorView().getWidth()) / 16;
        stickyWidth = getWindow().getDecorView().getWidth();
        stickyThumbnailWidth = 1;
        stickyThumbnailHeight = -1;
        // Defaults used when no header native view or YouTube thumbnail is found.
        stickyAspectRatio = 1.7799988f;

        if(headerWrapper != null && headerWrapper.getNativeView() != null) {
            ViewGroup vg = headerWrapper.getNativeView().getView();

            stickyHeight = vg.getHeight();
            stickyWidth = vg.getWidth();

            View player = vg.findViewById(R.id.cell_story_detail_youTube_thumbnail);
            if (player != null) {
                ViewGroup.LayoutParams params = player.getLayoutParams();
                // The cast requires the thumbnail's layout params to come from a
                // PercentFrameLayout.
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                        ((PercentFrameLayout.LayoutParams) params).getPercentLayoutInfo();
                stickyThumbnailWidth = percentLayoutInfo.widthPercent;
                stickyThumbnailHeight = percentLayoutInfo.heightPercent;
                stickyAspectRatio = percentLayoutInfo.aspectRatio;
            }
        }

        stickyViewHelper = getStickyViewHelper();
        // StickyViewDimensions is an inner class, so it is created through the helper instance it
        // belongs to.
        return stickyViewHelper.new StickyViewDimensions(
                stickyWidth, stickyHeight, stickyAspectRatio, stickyThumbnailWidth, stickyThumbnailHeight);
    }

    /**
     * Handed to the video view builders; every loader in it is released in onDestroy.
     */
    private List<YouTubeThumbnailLoader> youTubeThumbnailLoaders = Lists.newArrayList();
    /**
     * One future per video id lookup; the featured video's lookup sits at index 0 and inline ones
     * follow in story order.
     */
    private List<ListenableFuture<Optional<String>>> youtubeVideos = new ArrayList<>();
    private boolean hasInlineVideo;
    private boolean hasFeaturedVideo;

    /**
     * Created lazily on first use and then shared with calculateDimensionsForStickyView.
     */
    @Override
    public StickyViewHelper getStickyViewHelper() {
        if (stickyViewHelper == null) {
            stickyViewHelper = new StickyViewHelper(this);
        }
        return stickyViewHelper;
    }

    /**
     * Native views are passed in the same order as their wrappers, header first, then body, then
     * footer.
     */
    private void addNativeViewsToHybridWebView() {
        List<NativeView> nativeViews = Lists.newArrayList();
        for (HtmlContentWrapper viewWrapper : nativeViewsOrHtml) {
            if (viewWrapper.getNativeView() != null) {
                nativeViews.add(viewWrapper.getNativeView());
            }
        }
        hybridWebView.addNativeViews(nativeViews);

    }

    private HybridWebView hybridWebView;
    private ContentLoadingView hybridWebViewContentLoadingView;

    @Override
    public void domDidLoadForHybridWebView(HybridWebView hybridWebView) {
        //hide the loading view after 1/4 of a second
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                hybridWebViewContentLoadingView.showLoadingAnimated(false);
            } }, 250);
        // The overlay flag was already cleared, so this call refreshes the status and menu without
        // showing the overlay again.
        updateView();
    }

    /**
     * Forwards to the shared MenuItemClickHandler.
     */
    public void menuItemClicked(MenuItem item) {
        menuItemClickHandler.menuItemClicked(item);
    }


    @Override
    public void urlWasTapped(String tappedUrl) {
        FirebaseCrashlytics.getInstance().log("Crashlytics.log urlWasTapped " + this.getClass().getName() + " URL " + tappedUrl.toString());
                Uri myUri = Uri.parse(tappedUrl);
        if(myUri != null){
            if((myUri.toString().startsWith("intent") && myUri.toString().toLowerCase().contains("soundcloud")))
            {
                launchSoundcloud(myUri);
            } else if (myUri.toString().startsWith("mailto")) {
                launchEmail(myUri);
            } else {
                // OkHttp only parses http and https URLs, so other schemes return null here and
                // the tap is logged and ignored.
                HttpUrl parsedUrl = HttpUrl.parse(tappedUrl);
                if(parsedUrl == null) {
                    Log.exception(new IllegalArgumentException(), "Unable to parse url %s within story id: %s", tappedUrl, loadedStory.getStory().getContent().getId());
                    return;
                }
                // construct the intent with the parsed URL to ensure only valid formatted urls are being sent down
                Intent intent = DynamicPresentationActivity.newIntent(this, new URLPresentationSource(parsedUrl.toString(), Optional.of(createNavigationContext())));
                startActivity(intent);
            }
        }
    }

    private void launchSoundcloud(Uri myUri) {
        try {
                        String toSearch = myUri.toString();
            int start = myUri.toString().indexOf("tracks:");
            toSearch = toSearch.substring(start);
            start = toSearch.indexOf(":") + 1;
            int end = toSearch.indexOf("#");
            String trackID = toSearch.substring(start, end);
            String scheme = "soundcloud://sounds:" + trackID;
            Intent scIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            this.startActivity(scIntent);
        } catch (Exception ex) {
            Log.e("Couldn't launch package");
            Toast.makeText(this, "App may not be installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void launchEmail(Uri myUri){
        String toSearch = myUri.toString();
        int start = myUri.toString().indexOf(":") + 1;
        toSearch = toSearch.substring(start);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{toSearch});
        startActivity(android.content.Intent.createChooser(i, ""));
    }

    /**
     * Counts the inline ads of a story: one for every story-frequency paragraphs
     * or native views with HTML.
     * @param htmlContents everything in the story, including images and embedded native views
     * @return the number of inline ads for the story
     */
    public int getAdCountForContentElements(List<NativeViewOrHtml> htmlContents) {
        int inlineAdsCount = 0;
        int frequency = AppConfig.readCachedAppConfig().getAdConfig().getStoryFrequency();
        int numberOfParagraphsBeforeLastAd = 0;
        // With frequency 4 and ten closed paragraphs, counts 4 and 8 each add an ad, giving 2;
        // elements that are neither closed paragraphs nor native views with HTML are skipped.
        for (NativeViewOrHtml paragraphElement : htmlContents) {
            if (paragraphElement.getHtmlString() != null && paragraphElement.getHtmlString().endsWith("</p>")) {
                numberOfParagraphsBeforeLastAd++;
                if (numberOfParagraphsBeforeLastAd % frequency == 0) {
                    inlineAdsCount++;
                }
            } else if (paragraphElement.getNativeView() != null && paragraphElement.getNativeView().getHtml() != null) {
                numberOfParagraphsBeforeLastAd++;
                if (numberOfParagraphsBeforeLastAd % frequency == 0) {
                    inlineAdsCount++;
                }
            }
        }
        return inlineAdsCount;
    }

}
