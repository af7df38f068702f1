/*
 * Routes the app's analytics calls through one shared manager that feeds Firebase, Adobe Mobile,
 * comScore and mParticle. initialize() must run once, before the lifecycle and video methods that
 * check for it. It turns on Firebase collection, gives Adobe the context, and starts comScore and
 * mParticle with credentials read asynchronously from the stored app config, trying again whenever
 * the key-value store reports an app config change. Page views go from a NavigationContext into an
 * mParticle screen view built from up to three canonicalized section names, then into an article
 * or category event; small user actions become Adobe tracked actions, and comScore video events
 * carry a mostly placeholder label map.
 */
package com.solvalor.barcelona.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.adobe.mobile.Config;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvotec.keyvaluestore.ObjectChange;
import com.welvotec.keyvaluestore.StoreModified;
import com.welvotec.keyvaluestore.StoreModifiedListener;
import com.welvotec.library.logging.Log;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.MParticleUser;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.ads.AdLogic;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.util.FontSizeChanger;
import com.solvalor.barcelona.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.google.common.base.Objects.equal;
import static com.google.common.base.Preconditions.checkState;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.AD_LOAD_FLAG;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.COMPLETE_EPISODE_FLAG;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.CONTENT_GENRE;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.CUSTOM_3;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.CUSTOM_4;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.CUSTOM_6;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.DIGITAL_AIR_DATE;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.DURATION;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.GRACENOTE_ID;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.PUBLISHER_BRAND_NAME;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.TV_AIR_DATE;
import static com.solvalor.barcelona.analytics.ComscoreMetadataKeys.UNIQUE_CONTENT_ID;
import static com.solvalor.barcelona.analytics.EventContentType.Index;
import static com.solvalor.barcelona.analytics.EventContentType.Photo;
import static com.solvalor.barcelona.analytics.EventContentType.ScrollingMedia;
import static com.solvalor.barcelona.analytics.EventContentType.Story;
import static com.solvalor.barcelona.analytics.EventContentType.Video;
import static com.solvalor.barcelona.propertyManager.StringRef.PROPERTY_ANALYTICS_NAME;
import static com.solvalor.barcelona.propertyManager.StringRef.PROPERTY_NAME;

/**
 * Used as a process-wide instance from getInstance(); create() swaps in a new instance, so any
 * reference kept from an earlier getInstance() call still points at the old one.
 */
public class AnalyticsManager {
    /**
     * Begin events start a comScore playback with labels, and end events stop it; see
     * processComscoreVideoEvent for how each is handled.
     */
    public enum ComscoreVideoEvent {
        BEGIN_VIDEO_AD_PLAYBACK, END_VIDEO_AD_PLAYBACK, BEGIN_VIDEO_CONTENT_PLAYBACK, END_VIDEO_CONTENT_PLAYBACK;
    }

    /**
     * Inner (non-static) class with a private constructor, so the only instance is the one each
     * manager creates for itself. Its methods send Firebase events and do not depend on
     * initialize() having run.
     */
    public class WelvoTecInternalAnalytics {

        private WelvoTecInternalAnalytics() {

        }

        /**
         * Sends one Firebase event carrying the boolean and the source type string as parameters;
         * FirebaseAnalytics.getInstance is looked up from the application context on every call
         * rather than cached.
         */
        public void trackPresentation(boolean completedSynchronously, String presentationSourceType) {
            Bundle params = new Bundle();

            params.putBoolean("completedSynchronously", completedSynchronously);
            params.putString("presentationSourceType", presentationSourceType);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BarcelonaApplication.getApplication().getApplicationContext());
            firebaseAnalytics.logEvent("msd_loadedPresentation", params);
        }

        /**
         * Sends a Firebase event with the target version as an int and the duration as a long; the
         * parameter name says milliseconds, but the value is passed through unchanged, so callers
         * must already supply that unit.
         */
        public void trackUpgradeDuration(int version, long duration) {
            Bundle params = new Bundle();

            params.putInt("toVersion", version);
            params.putLong("durationMilliseconds", duration);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BarcelonaApplication.getApplication().getApplicationContext());
            firebaseAnalytics.logEvent("upgradeDuration", params);
        }
    }

    /**
     * Key added by logAction to every Adobe tracked action, with the action name as its value;
     * extras passed to logAction must not use this key.
     */
    final private static String OMNITURE_CONTEXT_EVENT_NAME = "eventName";
    /**
     * Maps content types to the short names used for the mParticle "Page Type" attribute. A
     * content type missing here would give a null value, which ImmutableMap.Builder rejects, so
     * new EventContentType values used with logPageView need an entry.
     */
    private static final Map<EventContentType, String> EVENT_NAME_FOR_CONTENT_TYPE = ImmutableMap.<EventContentType, String>builder()
            .put(Index, "index")
            .put(Story, "story")
            .put(ScrollingMedia, "gallery")
            .put(Photo, "photo")
            .put(Video, "video")
            .build();

    /**
     * Translates metadata enum keys into the label names comScore expects. Each of the twelve keys
     * read in getComscoreMetadataMapForEvent has an entry here; a key added there without one here
     * would give a null map key and make the builder throw.
     */
    private static final Map<ComscoreMetadataKeys, String> COMSCORE_METADATA_KEYS_MAP = ImmutableMap.<ComscoreMetadataKeys, String>builder()
            .put(CUSTOM_3, "c3")
            .put(CUSTOM_4, "c4")
            .put(CUSTOM_6, "c6")
            .put(DURATION, "ns_st_cl")
            .put(PUBLISHER_BRAND_NAME, "ns_st_pu")
            .put(UNIQUE_CONTENT_ID, "ns_st_ci")
            .put(CONTENT_GENRE, "ns_st_ge")
            .put(GRACENOTE_ID, "ns_st_ti")
            .put(AD_LOAD_FLAG, "ns_st_ia")
            .put(COMPLETE_EPISODE_FLAG, "ns_st_ce")
            .put(DIGITAL_AIR_DATE, "ns_st_ddt")
            .put(TV_AIR_DATE, "ns_st_tdt")
            .build();

    /**
     * Value sent for every comScore label this app has no data for, and for the content id when
     * none is given.
     */
    private static final String COMSCORE_METADATA_NULL_VALUE = "*null";

    /**
     * Created eagerly at class load, so getInstance() never returns null even before create()
     * runs.
     */
    private static AnalyticsManager instance = new AnalyticsManager();
    /**
     * Per-instance guard: initialize() sets it once, and the lifecycle and video methods throw
     * IllegalStateException until it is set.
     */
    private boolean initialized = false;
    /**
     * Resumes minus pauses; it only feeds the warning in onActivityPause and never blocks a call.
     */
    private int resumeCount = 0;
    private WelvoTecInternalAnalytics welvoTecInternalAnalytics = new WelvoTecInternalAnalytics();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    private AnalyticsManager() {
    }

    public static void create() {
        // A fresh manager for each application start, to be initialized once.
        instance = new AnalyticsManager();
    }

    public WelvoTecInternalAnalytics getWelvoTecInternalAnalytics() {
        return welvoTecInternalAnalytics;
    }

    /**
     * Runs on the main thread executor after a store change touches the app config. It retries
     * whichever SDK has not started yet, since the first attempt may have found no config or
     * incomplete keys.
     */
    private void appConfigDidChange() {
        initializeMParticle();
        startComscoreIfNotStartedYet();
    }

    /**
     * Both flags are read and written only in code that runs on the main thread executor, so the
     * start callbacks and config-change retries do not race on them. Each is set only after its
     * SDK started without an exception.
     */
    private boolean mParticleStarted = false;
    private boolean comscoreStarted = false;

    /**
     * Must be called once per manager instance, with the application context, before any resume,
     * pause or video call.
     */
    public void initialize(Context applicationContext) {
        checkState(!initialized, "initialize() called more than once");
        initialized = true;
        // Adobe needs the context before onActivityResume asks it to collect lifecycle data.
        Config.setContext(applicationContext);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // The listener is registered before the first start attempts, so an app config written
        // while those fetches are still running still leads to a retry.
        DatabaseManager.sharedInstance().getKeyValueStore().addModificationListener(new StoreModifiedListener() {
            @Override
            public void storeModified(StoreModified storeModified) {
                boolean appConfigModified = false;
                // Scans the batch for the single record at collection "app_config" with key
                // "appConfiguration"; changes to any other record are ignored.
                for (ObjectChange objectChange : storeModified.getChanges()) {
                    if (equal(objectChange.getCollection(), "app_config") && equal(objectChange.getKey(), "appConfiguration")) {
                        appConfigModified = true;
                        break;
                    }
                }

                if (!appConfigModified) {
                    return;
                }
                // The store may notify on any thread, so the retry is posted to the main thread
                // executor, where the start flags are also handled.
                BarcelonaApplication.getApplication().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        appConfigDidChange();
                    }
                });
            }
        });

        // First attempt at start-up; if the stored config is absent or incomplete, the listener
        // above triggers later attempts.
        startComscoreIfNotStartedYet();
        initializeMParticle();
    }

    /**
     * Fetches the app config asynchronously and starts comScore from its "comscore_c2" value. The
     * early return skips a fetch once started, and the callback checks the flag again because
     * several fetches from start-up and config changes can be in flight together.
     */
    private void startComscoreIfNotStartedYet() {
        if (comscoreStarted) {
            return;
        }
        try {
            // apply(null) begins the fetch; the callback runs on the main thread executor, which
            // keeps comscoreStarted handled on that thread.
            Futures.addCallback(AppConfig.asyncFunctionForFetchAppConfig().apply(null), new FutureCallback<Optional<AppConfig>>() {
                @Override
                public void onSuccess(Optional<AppConfig> result) {
                    // An absent config is not an error: it simply returns, and the next app config
                    // change tries again.
                    if (!result.isPresent()) {
                        return;
                    }
                    if (comscoreStarted) {
                        return;
                    }
                    try {
                        // Any throw while reading the keys, casting them to String or starting
                        // comScore lands in the catch below, which logs it and leaves
                        // comscoreStarted false, so a later config change tries again.
                        Map<String, Object> app_config_keys = result.get().getKeys();
                        String comScore_c2 = (String) Util.mapGetOrThrow(app_config_keys, "comscore_c2");
                        String comScore_secret = (String) Util.mapGetOrThrow(app_config_keys, "comscore_secret");

                        // comScore 6 identifies the publisher by id alone; the secret is still
                        // required in the config but no longer sent.
                        PublisherConfiguration config = new PublisherConfiguration.Builder().
                                publisherId(comScore_c2).
                                build();

                        // The publisher client must be registered on the global configuration
                        // before Analytics.start, which begins collection with whatever clients
                        // are present.
                        Analytics.getConfiguration().addClient(config);

                        Analytics.start(BarcelonaApplication.getApplication().getApplicationContext());
                        comscoreStarted = true;
                    } catch (Throwable t) {
                        Log.exception(t, "Exception trying to start comScore");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.exception(t, "Exception trying to start comScore");
                }
            }, BarcelonaApplication.getApplication().getMainThreadExecutor());
        } catch (Exception e) {
            Log.exception(e, "Exception trying to start comScore");
        }
    }

    /**
     * Fetches the app config and starts mParticle with the "mparticle_key" and "mparticle_secret"
     * values, then tags the current user. Unlike the comScore path there is no early return, so
     * every call fetches; the started check happens only in the callback.
     */
    private void initializeMParticle() {
        try {
            Futures.addCallback(AppConfig.asyncFunctionForFetchAppConfig().apply(null), new FutureCallback<Optional<AppConfig>>() {
                @Override
                public void onSuccess(Optional<AppConfig> result) {
                    if (!result.isPresent()) {
                        return;
                    }
                    if (mParticleStarted) {
                        return;
                    }
                    try {
                        Map<String, Object> app_config_keys = result.get().getKeys();
                        String mParticle_KEY = (String) Util.mapGetOrThrow(app_config_keys, "mparticle_key");
                        String mParticle_secret = (String) Util.mapGetOrThrow(app_config_keys, "mparticle_secret");

                        // Verbose SDK logging is set here, in the options passed to
                        // MParticle.start.
                        MParticle.start(
                                MParticleOptions.builder(BarcelonaApplication.getApplication().getApplicationContext())
                                        .credentials(mParticle_KEY, mParticle_secret)
                                        .logLevel(MParticle.LogLevel.VERBOSE)
                                        .build());

                        // The user attributes below are built from app resources and lower-cased.
                        // For example, a server prefix "Prod" and an app key "ABC" give the
                        // "server" value "prod-abc".
                        Resources resources = BarcelonaApplication.getApplication().getResources();

                        // Reads the user from the instance MParticle.start has just set up, so
                        // these lines must stay after the start call.
                        MParticleUser mpUser = MParticle.getInstance().Identity().getCurrentUser();

                        mpUser.getId();
                        mpUser.setUserAttribute("server", resources.getString(R.string.mParticle_server_key_prefix).toLowerCase() + "-" + resources.getString(R.string.app_key).toLowerCase());
                        mpUser.setUserAttribute("postmedia Division", getDivision().toLowerCase());
                        mpUser.setUserAttribute("postmedia Brand", resources.getString(R.string.app_brand).toLowerCase());
                        mpUser.setUserAttribute("vendor", resources.getString(R.string.mParticle_vendor).toLowerCase());
                        // Set only after every attribute was written; an exception on any earlier
                        // line leaves it false, so the next config change runs the whole start
                        // again.
                        mParticleStarted = true;
                    } catch (Throwable t) {
                        Log.exception(t, "Exception trying to start mParticle");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.exception(t, "Exception trying to start mParticle");
                }
            }, BarcelonaApplication.getApplication().getMainThreadExecutor());
        } catch (Exception e) {
            Log.exception(e, "Exception trying to start mParticle");
        }
    }

    /**
     * Pairs with onActivityPause for each activity. Adobe collects lifecycle data for the resumed
     * activity, and the counter tracks how many resumes are not yet matched by a pause.
     */
    public void onActivityResume(Activity currentActivity) {
        checkState(initialized, "initialize() not called yet");
        Config.collectLifecycleData(currentActivity);
        resumeCount++;
    }

    /**
     * Stops Adobe lifecycle collection and decrements the counter. A negative count means pauses
     * outnumber resumes; it is logged as an exception but not thrown, so the caller's lifecycle
     * goes on.
     */
    public void onActivityPause(Activity currentActivity) {
        checkState(initialized, "initialize() not called yet");
        Config.pauseCollectingLifecycleData();
        resumeCount--;
        if (resumeCount < 0) {
            // A null Locale makes String.format apply no localization, so the number is written in
            // plain digits.
            String msg = String.format((Locale) null, "resumeCount %d is < 0: more pauses than resumes?", resumeCount);
            Log.exception(new IllegalStateException(msg), "%s", msg);
        }
    }

    /**
     * Throws IllegalStateException before initialize() and also before the comScore start callback
     * has succeeded, so callers must handle video that starts before the app config has arrived.
     * The duration and id only change the label map.
     */
    public void processComscoreVideoEvent(ComscoreVideoEvent event,
                                          ReducedRequirementsStreamingAnalytics streamingAnalytics,
                                          Optional<Integer> durationInSeconds,
                                          Optional<String> uniqueId) {
        checkState(initialized, "initialize() not called yet");
        checkState(comscoreStarted, "Comscore not yet started");
        // Labels are built for every event, including end events, which do not use them.
        Map<String, String> labels = getComscoreMetadataMapForEvent(event, durationInSeconds, uniqueId);
        switch (event) {
            case BEGIN_VIDEO_AD_PLAYBACK:
                // Begin events mark the app's user experience as active to comScore before
                // starting the ad or content playback with the labels; the numeric second argument
                // is passed unchanged to the library.
                Analytics.notifyUxActive();
                streamingAnalytics.playVideoAdvertisement(labels, 211);
                break;
            case BEGIN_VIDEO_CONTENT_PLAYBACK:
                Analytics.notifyUxActive();
                streamingAnalytics.playVideoContentPart(labels, 111);
                break;
            case END_VIDEO_AD_PLAYBACK:
            case END_VIDEO_CONTENT_PLAYBACK:
                // Both end events share this branch: they mark the experience inactive and stop
                // the streaming session, whichever kind of playback was running.
                Analytics.notifyUxInactive();
                streamingAnalytics.stop();
                break;
        }
    }

    /**
     * Builds the same twelve labels for every event, with only the content name, brand tag,
     * duration and content id varying. For example, a duration of 90 with no id gives "ns_st_cl" =
     * "90" and "ns_st_ci" = "*null"; with no duration, "ns_st_cl" is "0".
     */
    private Map<String, String> getComscoreMetadataMapForEvent(ComscoreVideoEvent event,
                                                               Optional<Integer> durationInSeconds,
                                                               Optional<String> uniqueId) {
        String pName = PROPERTY_NAME.get();
        String duration = durationInSeconds.isPresent() ? durationInSeconds.get().toString() : "0";
        String pAnalyticsTag = PROPERTY_ANALYTICS_NAME.get();
        String contentId = uniqueId.isPresent() ? uniqueId.get() : COMSCORE_METADATA_NULL_VALUE;

        return ImmutableMap.<String, String>builder()
                .put(COMSCORE_METADATA_KEYS_MAP.get(AD_LOAD_FLAG), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(CONTENT_GENRE), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(COMPLETE_EPISODE_FLAG), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(CUSTOM_3), pName)
                .put(COMSCORE_METADATA_KEYS_MAP.get(CUSTOM_4), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(CUSTOM_6), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(DIGITAL_AIR_DATE), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(DURATION), duration)
                .put(COMSCORE_METADATA_KEYS_MAP.get(GRACENOTE_ID), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(PUBLISHER_BRAND_NAME), pAnalyticsTag)
                .put(COMSCORE_METADATA_KEYS_MAP.get(TV_AIR_DATE), COMSCORE_METADATA_NULL_VALUE)
                .put(COMSCORE_METADATA_KEYS_MAP.get(UNIQUE_CONTENT_ID), contentId)
                .build();
    }

    /**
     * Logs an mParticle screen view for the navigation state, then an extra "View Article" event
     * for stories or a "View Category" event for index pages. Pages without an index context log
     * nothing.
     */
    public void logPageView(NavigationContext navigationContext, EventContentType eventContentType,
                            Optional<Map<String, String>> extras) {
        try {
            if (!navigationContext.hasIndexContext()) {
                return;
            }

            Joiner slashJoiner = Joiner.on("/");
            // Keeps at most the first three section path components, each canonicalized by
            // AdLogic. All section-based attributes below and in the two follow-on events are
            // built from this list.
            ImmutableList<String> simpleSection = FluentIterable.from(navigationContext.getSectionPathComponents())
                    .limit(3).transform(new Function<String, String>() {
                        @Override
                        public String apply(String input) {
                            return AdLogic.sharedInstance().canonicalize(input);
                        }
                    }).toList();

            ImmutableList.Builder<String> pageNameComponents = ImmutableList.builder();
            pageNameComponents.addAll(simpleSection);
            if (navigationContext.hasStoryContext()) {
                pageNameComponents.add(EVENT_NAME_FOR_CONTENT_TYPE.get(EventContentType.Story));
            }
            if (eventContentType != EventContentType.Story) {
                pageNameComponents.add(EVENT_NAME_FOR_CONTENT_TYPE.get(eventContentType));
            }
            slashJoiner.join(pageNameComponents.build());

            // Extras are added first and the fixed keys after; ImmutableMap.Builder.build throws
            // on duplicate keys, so extras must not use any key set below, or the catch at the end
            // logs the error and no screen view is sent.
            ImmutableMap.Builder<String, String> analyticsContexts = ImmutableMap.builder();

            Resources resources = BarcelonaApplication.getApplication().getResources();
            String brand = resources.getString(R.string.app_brand);
            String vendor = resources.getString(R.string.mParticle_vendor);
            String distributor = resources.getString(R.string.mParticle_distributor);

            Date date = new Date();
            // Uses the default locale, so the AM/PM marker can vary by device; in an English
            // locale 2:05 in the afternoon becomes "02:05PM".
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");
            String time = timeFormat.format(date);
            // English day names, which the weekend check below matches.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
            String dayOfWeek = dayFormat.format(date);
            // The day name comes from the US-locale format above, so only "Saturday" and "Sunday"
            // count as weekend.
            String weekDayOrWeekend = ("Saturday".equals(dayOfWeek) || "Sunday".equals(dayOfWeek)) ? "Weekend" : "WeekDay";

            analyticsContexts.putAll(extras.or(ImmutableMap.<String, String>of()));
            // Story pages use the story's origin URL path; other pages use the joined section
            // list. For sections a, b and c that gives "a/b/c".
            analyticsContexts.put("Page Name", navigationContext.hasStoryContext() ? navigationContext.getStoryOriginUrlPath() : slashJoiner.join(simpleSection));
            analyticsContexts.put("Domain", "com.bradania");
            analyticsContexts.put("Division", getDivision().toLowerCase());
            analyticsContexts.put("Brand", brand);
            // "Category" and "Sub Section" both hold only the first component, and are empty when
            // there are no sections, because firstNComponentsOrEmptyList returns nothing for a
            // list shorter than n.
            analyticsContexts.put("Category", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 1)));
            analyticsContexts.put("All Sub Sections", slashJoiner.join(simpleSection));
            analyticsContexts.put("Sub Section", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 1))); 
            // The deeper keys are added only when enough components exist. For sections a, b and c
            // this gives "Sub Section 2" = "a/b" and "Sub Section 3" = "a/b/c"; for a single
            // section neither key appears.
            if (simpleSection.size() > 1) {
                analyticsContexts.put("Sub Section 2", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 2)));
            }
            if (simpleSection.size() > 2) {
                analyticsContexts.put("Sub Section 3", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 3)));
            }
            analyticsContexts.put("Vendor", vendor);
            // Non-story pages send empty strings rather than leaving out these keys, so the
            // attribute set stays the same for every page.
            analyticsContexts.put("Content ID", navigationContext.hasStoryContext() ? navigationContext.getStoryID() : "");
            analyticsContexts.put("Content Title", navigationContext.hasStoryContext() ? navigationContext.getStoryTitle() : "");
            analyticsContexts.put("Page Type", EVENT_NAME_FOR_CONTENT_TYPE.get(eventContentType));
            analyticsContexts.put("Time Hour Of Day", time);
            analyticsContexts.put("Time Day Of Week", dayOfWeek);
            analyticsContexts.put("Time WeekDay Or Weekend", weekDayOrWeekend);

            MParticle.getInstance().logScreen("Screen View", analyticsContexts.build());

            // The follow-on events reuse the same section list and extras; each one catches its
            // own exceptions, so a failure there does not affect the screen view already logged.
            if (eventContentType == EventContentType.Story) {
                logArticleView(navigationContext, simpleSection, extras);
            }
            
			if(eventContentType == EventContentType.Index) {
                logCategoryView(navigationContext, simpleSection, extras);
            }

        } catch (Exception e) {
            // Catching here means an Exception from any step, including the builder or the SDK, is
            // logged instead of reaching the caller.
            Log.e("Exception thrown while logging page view", e);
        }
    }
    
    /**
     * Sends a "View Article" navigation event flagged as non-interaction. Section attributes are
     * built like those of the screen view, but each key is one level deeper, so "Article Sub
     * Section" holds the first two components.
     */
    private void logArticleView(NavigationContext navigationContext, ImmutableList<String> simpleSection, Optional<Map<String, String>> extras) {
        try {
            Joiner slashJoiner = Joiner.on("/");
            ImmutableMap.Builder<String, String> analyticsContexts = ImmutableMap.builder();
			
			analyticsContexts.put("Article Format", "Android");
            analyticsContexts.put("Article Name", navigationContext.getStoryTitle());
            analyticsContexts.put("Article Category", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 1)));
			
			if (simpleSection.size() > 1) {
                analyticsContexts.put("Article Sub Section", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 2)));
            }
			if (simpleSection.size() > 2) {
                analyticsContexts.put("Sub Section 2", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 3)));
            }
            if (simpleSection.size() > 3) {
                analyticsContexts.put("Sub Section 3", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 4)));
            }
			
			// Flags such as "hasVideo", "hasInlineVideo", "hasFeaturedVideo" and
			// "isPushNotification" are checked only for presence, and their values are ignored.
			// The other keys copy the caller's value as it is.
			if (extras.isPresent()) {
				if (extras.get().get("hasVideo") != null) {
					analyticsContexts.put("Video Included", "true");
				}
				if (extras.get().get("videoID") != null) {
					analyticsContexts.put("Video ID", extras.get().get("videoID"));
				}
				if (extras.get().get("hasInlineVideo") != null) {
					analyticsContexts.put("Video Placement Type", "Inline");
				}
				if (extras.get().get("hasFeaturedVideo") != null) {
					analyticsContexts.put("Video Placement Type", "Featured");
				}
				if (extras.get().get("writerByline") != null) {
					analyticsContexts.put("Writer Byline", extras.get().get("writerByline"));
				}
				if (extras.get().get("wcmID") != null) {
					analyticsContexts.put("Global Post ID", extras.get().get("wcmID"));
				}
				if (extras.get().get("featuredMedia") != null) {
					analyticsContexts.put("featuredMedia", extras.get().get("featuredMedia"));
				}
				if (extras.get().get("isPushNotification") != null) {
					analyticsContexts.put("Push Notifications", "True");
				}
				if (extras.get().get("storyDate") != null) {
					analyticsContexts.put("Publish Date", extras.get().get("storyDate"));
				}
			}

            MPEvent event = new MPEvent.Builder("View Article", MParticle.EventType.Navigation)
                    .info(analyticsContexts.build())
                    .addCustomFlag("Google.NonInteraction", "true")
                    .build();

            MParticle.getInstance().logEvent(event);
        } catch (Exception e) {
            Log.e("Exception thrown while logging article view", e);
        }
    }
	
	/**
	 * Sends a "View Category" navigation event flagged as non-interaction, with the category and
	 * its cumulative sub-section paths. For sections a and b that gives "Category" = "a" and "Sub
	 * Section" = "a/b".
	 */
	private void logCategoryView(NavigationContext navigationContext, ImmutableList<String> simpleSection, Optional<Map<String, String>> extras) {
        try {
            Joiner slashJoiner = Joiner.on("/");
            ImmutableMap.Builder<String, String> analyticsContexts = ImmutableMap.builder();
			
			analyticsContexts.put("Category", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 1)));
			
			if (simpleSection.size() > 1) {
                analyticsContexts.put("Sub Section", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 2)));
            }
			if (simpleSection.size() > 2) {
                analyticsContexts.put("Sub Section 2", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 3)));
            }
            if (simpleSection.size() > 3) {
                analyticsContexts.put("Sub Section 3", slashJoiner.join(firstNComponentsOrEmptyList(simpleSection, 4)));
            }

            MPEvent event = new MPEvent.Builder("View Category", MParticle.EventType.Navigation)
                    .info(analyticsContexts.build())
                    .addCustomFlag("Google.NonInteraction", "true")
                    .build();

            MParticle.getInstance().logEvent(event);
        } catch (Exception e) {
            Log.e("Exception thrown while logging category view", e);
        }
    }

    /**
     * Returns the first n components, or an empty list when there are fewer than n, so a missing
     * level joins to "" rather than to a shorter path. For ["a","b"], n = 2 gives "a/b" and n = 3
     * gives "".
     */
    private static Iterable<String> firstNComponentsOrEmptyList(List<String> simpleSection, int n) {
        if (simpleSection.size() < n)
            return ImmutableList.of();
        else
            return Iterables.limit(simpleSection, n);
    }

    /**
     * Convenience overload for callers with no extra attributes; it adds only the computed
     * attributes.
     */
    public void logPageView(NavigationContext navigationContext, EventContentType eventContentType) {
        logPageView(navigationContext, eventContentType, Optional.<Map<String, String>>absent());
    }

    /**
     * Sends an Adobe tracked action whose context holds the given extras plus the action name
     * under "eventName". An extras map that already has that key makes the builder throw, and that
     * exception is not caught here.
     */
    private void logAction(String action, Map<String, Object> extras) {
        com.adobe.mobile.Analytics.trackAction(action, ImmutableMap.<String, Object>builder()
                .putAll(extras)
                .put(OMNITURE_CONTEXT_EVENT_NAME, action)
                .build());
    }

    public void logShare(String application) {
        logAction("SocialMediaShare", ImmutableMap.<String, Object>of("shareService", application));
    }

    public void logAdvertisementOpened() {
        logAction("Advertisement opened", ImmutableMap.<String, Object>of());
    }

    public void logContentClicked() {
        logAction("Content Click", ImmutableMap.<String, Object>of());
    }

    public void logChangeFont(FontSizeChanger.FontSize fontSize) {
        // The integer font size is sent as a boxed number in the action context, not as a string.
        logAction("Font size changed", ImmutableMap.<String, Object>of("fontSize", fontSize.getIntegerSize()));
    }

    /**
     * Broadsheet is checked before tabloid, so a paper matching both counts as broadsheet; a paper
     * matching neither gives an empty string, which callers still lower-case and send.
     */
    public static String getDivision() {
        if (Util.paperIsBroadsheet() || Util.paperIsPost()) {
            return "broadsheet";
        } else if (Util.paperIsTabloid()) {
            return "tabloid";
        } else {
            return "";
        }
    }
}
