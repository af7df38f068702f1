/*
 * Acts as the single hub of the app: it keeps the current view and database activities, routes
 * each UI event to the controllers registered for that event's exact class, and tracks foreground,
 * splash and view state that those controllers query. A caller must set the view activity before
 * init(), because init() reads it for preferences, screen metrics, analytics and the view manager.
 * init() then registers every controller once, fires the asset and interstitial-timing events and
 * starts the application flow with the splash. While the splash flag is up, signal() lets only a
 * fixed handful of event classes through.
 */
package com.bradania.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpExtras;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.ApplicationResumedEvent;
import com.bradania.controller.UIEvents.ApplicationStartedEvent;
import com.bradania.controller.UIEvents.AssetsManagerEvent;
import com.bradania.controller.UIEvents.DownloadInterstitialAdTimeEvent;
import com.bradania.controller.UIEvents.LoadCategoriesFinishedEvent;
import com.bradania.controller.UIEvents.LoadMainListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.controller.controllers.AdClickedController;
import com.bradania.controller.controllers.AssetsManagerController;
import com.bradania.controller.controllers.BackController;
import com.bradania.controller.controllers.BannerAdController;
import com.bradania.controller.controllers.ChangeTextSizeController;
import com.bradania.controller.controllers.DownloadStoriesController;
import com.bradania.controller.controllers.InterstitialAdController;
import com.bradania.controller.controllers.LoadCarouselStoryController;
import com.bradania.controller.controllers.LoadCategoriesController;
import com.bradania.controller.controllers.LoadMainStoryListController;
import com.bradania.controller.controllers.LogoController;
import com.bradania.controller.controllers.NPController;
import com.bradania.controller.controllers.PurgeKilledStoriesController;
import com.bradania.controller.controllers.PurgeOldStoriesController;
import com.bradania.controller.controllers.ReloadMainFeedController;
import com.bradania.controller.controllers.SaveStoryController;
import com.bradania.controller.controllers.ScheduledActivitiesController;
import com.bradania.controller.controllers.SearchController;
import com.bradania.controller.controllers.SelectServerController;
import com.bradania.controller.controllers.SharingController;
import com.bradania.controller.controllers.SwipeController;
import com.bradania.controller.controllers.ViewAboutPageController;
import com.bradania.controller.controllers.ViewCategoryBarController;
import com.bradania.controller.controllers.ViewCategoryController;
import com.bradania.controller.controllers.ViewCategoryListController;
import com.bradania.controller.controllers.ViewMainStoryListController;
import com.bradania.controller.controllers.ViewMenuController;
import com.bradania.controller.controllers.ViewMoreStoriesListController;
import com.bradania.controller.controllers.ViewSavedStoriesListController;
import com.bradania.controller.controllers.ViewSearchController;
import com.bradania.controller.controllers.ViewStoryController;
import com.bradania.controller.controllers.ViewStoryDotsController;
import com.bradania.dao.SqliteHelper;
import com.bradania.timers.NPAppTimer;
import com.bradania.utilities.UserDefaults;
import com.bradania.view.NpViewManager;
import com.bradania.view.UIEvents.AdBannerDownloadFailed;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NPApplicationController {

	private static HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
	private static NPApplicationController instance = null;
	/**
	 * Keyed by exact event class; each value is a set, so a controller listed twice for the same
	 * event in its getEvents() is held once for it.
	 */
	private Map<Class<?>, Set<NPController>> map = new HashMap<Class<?>, Set<NPController>>();

	// Database stuff
	private static OrmLiteBaseActivity<SqliteHelper> myDbActivity;

	/**
	 * Static, so it survives across getInstance() calls; it is null until setCurrentViewActivity()
	 * runs, and init() needs it set.
	 */
	private static Activity myViewActivity;

	// Boolean to tell if I'm in the background or the foreground.
	private boolean isInForeground;
	/**
	 * True only while the ApplicationResumedEvent handlers run inside applicationResumed().
	 */
	private boolean justCameFromBackground;

	// Whether a feed load is in progress.
	private boolean currentlyLoadingFeed;
	private int currentView;
	/**
	 * currentView starts at 0 while previousView starts at the main story list, so going back
	 * before any viewChanged() lands on the main list.
	 */
	private int previousView = Constants.MAIN_STORY_LIST;
	private GoogleAnalyticsTracker googleTracker;
	private ADMS_Measurement omnitureTracker;
	private boolean hasBeenInitialized;

	// Google Ads Stuff
	private AdRequest adRequest;

	/**
	 * Kept as a field because applicationPaused() calls activityPaused() on it directly rather
	 * than through an event.
	 */
	private LoadMainStoryListController myLoadMslController;
	/**
	 * These three are set only on tablets in initApplicationController(); on phones they stay 0
	 * unless a setter is called.
	 */
	private int currentWebView;
	private int previousWebView;
	private int nextWebView;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Checked by signal() to block most events while the splash screen is showing.
	 */
	private boolean isSplashUp = false;

	private boolean cameFromSavedList = false;

	/**
	 * Private so that instances come only from getInstance().
	 */
	private NPApplicationController() {

	}

	/**
	 * The order matters: preferences, metrics, analytics and the view manager are set up first,
	 * then controllers are registered, and only then are events signalled, since a signal with no
	 * registered controllers is dropped.
	 */
	public void init() {
		UserDefaults.init(getCurrentViewActivity());
		UserDefaults defs = UserDefaults.getUserDefaults();
		
		// When the stored version differs from Constants.VERSION, including when none is stored
		// yet, the new version is saved and committed.
		String appConfigVersion = defs.getString("lastAppVersion", "");
		if(!appConfigVersion.equals(Constants.VERSION)) {
			defs.putString("lastAppVersion", Constants.VERSION);
			defs.commit();
			Log.v("BradaNia", "App upgraded. Clearing Database. New config="+defs.getAll());
		}
		
		// Determine screen density
		DisplayMetrics metrics = new DisplayMetrics();
		getCurrentViewActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		defs.putFloat("density", metrics.densityDpi);

		Constants.init(getCurrentViewActivity());

		// Start Analytics
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker.start("UA-XXXXXXXX-X",
				getCurrentViewActivity());
		omnitureTracker = ADMS_Measurement
				.sharedInstance(getCurrentViewActivity());
		omnitureTracker.configureMeasurement("YOUR_REPORT_SUITE_ID",
				"metrics.example");
		omnitureTracker.setSSL(true);
		omnitureTracker.setDebugLogging(true);

		// Must follow the tracker assignment above, because resetOmnitureVars() works on the
		// omnitureTracker field.
		resetOmnitureVars();

		// Google ads stuff
		adRequest = new AdRequest();

		NpViewManager.getInstance().newActivity(getCurrentViewActivity());

		isOnline(); // return value ignored

		// Application Initialization
		initApplicationController();

		signal(new AssetsManagerEvent());
		
		// The interstitial timing values are reset on every init, before the event that downloads
		// the real timing is sent.
		defs.putInt("interstitialAdTime", 100000);
		defs.putLong("lastInterstitialAd", 0);
		defs.putInt("interstitialAdStories", 0);
		signal(new DownloadInterstitialAdTimeEvent());
		
		applicationStarted();
		
		PowerManager pm = (PowerManager) getCurrentViewActivity().getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here; getWakeLock() hands it to callers, and nothing in
		// this class acquires it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Download Stories");
	}

	public void initApplicationController() {

		// Keeps a repeated init() from registering every controller a second time; the rest of
		// init() still runs again.
		if (hasBeenInitialized)
			return;
		/** View controllers, all Tablets and Phones **/
		register(new ViewCategoryController());
		register(new ViewAboutPageController());
		register(new ViewMainStoryListController());
		register(new ViewStoryController());

		register(new BackController());
		register(new SearchController());
		register(new ViewSavedStoriesListController());
		register(new ViewCategoryListController());
		register(new ViewSearchController());
		register(new ViewMenuController());
	
		register(new SharingController());
		register(new ChangeTextSizeController());

		register(new SaveStoryController());

		// Schedulers
		register(new ScheduledActivitiesController());
		register(new ReloadMainFeedController());

		//Save this registration so that we can call directly on it.
		myLoadMslController = new LoadMainStoryListController();
		register(myLoadMslController);

		register(new PurgeOldStoriesController());
		register(new DownloadStoriesController());
		register(new PurgeKilledStoriesController());
		register(new BannerAdController());
		register(new AssetsManagerController());
		register(new InterstitialAdController());
		register(new AdClickedController());
		register(new SelectServerController());

		/** Tablet only controllers **/
		if (DeviceDetector.isTablet()) {
			register(new LoadCategoriesController());
			register(new ViewMoreStoriesListController());
			register(new ViewStoryDotsController());
			register(new ViewCategoryBarController());
			register(new LogoController());
			register(new SwipeController());
			register(new LoadCarouselStoryController());
			currentWebView = Constants.STORY_WEB_VIEW;
			previousWebView = Constants.PREVIOUS_WEB_VIEW;
			nextWebView = Constants.NEXT_WEB_VIEW;
		}
		hasBeenInitialized = true;
		isInForeground = true;
		justCameFromBackground = false;
		currentlyLoadingFeed = false;

		// Posts a single NPAppTimer to run after 180000 ms, which is three minutes.
		NpViewManager.getInstance().getHandler().postDelayed(new NPAppTimer(), 180000);

	}

	/**
	 * Lazily creates the one instance on the first call and returns that same object afterwards.
	 */
	public static NPApplicationController getInstance() {
		if (instance == null) {
			instance = new NPApplicationController();
		}

		return instance;
	}

	public void register(NPController cont) {
		// Adds the controller under each event class it lists. For example, a controller listing
		// two event classes ends up in two sets, and a new set is created for an event class that
		// has none yet.
		for (Class<?> key : cont.getEvents()) {

			if (map.containsKey(key)) {
				Set<NPController> controllers = (map.get(key));
				controllers.add(cont);
			} else {

				Set<NPController> controllers = new HashSet<NPController>();
				controllers.add(cont);
				map.put(key, controllers);
			}

		}
	}

	/**
	 * The lookup uses the event's runtime class, so a controller registered for a parent event
	 * class is not called for a subclass. With the splash up, LoadMainListEvent gets through but
	 * ApplicationResumedEvent is logged as blocked; an event with no controllers is logged as
	 * blocked too.
	 */
	public void signal(final UIEvent event) {
		Log.v("BradaNia", "NPApplicationController:  Received a signal: "
				+ event.getName());
		Set<NPController> conts = map.get(event.getClass());
		if (conts != null && (!isSplashUp || event.getClass().equals(ApplicationStartedEvent.class) ||
				event.getClass().equals(LoadMainListEvent.class) || 
				event.getClass().equals(LoadCategoriesFinishedEvent.class) || 
				event.getClass().equals(DownloadInterstitialAdTimeEvent.class)
				|| event.getClass().equals(AdBannerDownloadFailed.class)))
		// while the splash is up only the events above get through
		{
			// The controllers sit in a HashSet, so those sharing one event are called in no fixed
			// order.
			for (NPController cont : conts) {
				Log.v("BradaNia", "Alerting controller "
						+ cont.getName());
				cont.process(event);
			}
		} else {
			Log.v("BradaNia", "Blocking signal");
		}
	}

	public void applicationStarted() {
		// The session starts before the feed load that stamps each story with it.
		resetSessionTime();
		signal(new ApplicationStartedEvent());
		// The splash is shown only after the ApplicationStartedEvent handlers have returned.
		NpViewManager.getInstance().showSplash();
		googleTracker.trackPageView("/android/splash");
		googleTracker.dispatch();
	}

	/**
	 * Resume work runs only when pause has cleared isInForeground; the Omniture startActivity call
	 * below runs on every call.
	 */
	public void applicationResumed(Context context) {
		// only on the transition back to the foreground
		if (!isInForeground) {
			isInForeground = true;
			justCameFromBackground = true;

			NPApplicationController.getInstance().signal(
					new ApplicationResumedEvent());

			// Only the resume signal's handlers see didJustComeFromBackground() true.
			justCameFromBackground = false;

			// Restart Google Analytics
			googleTracker.start("UA-XXXXXXXX-X",
					getCurrentViewActivity());
			// Cached thumbnails are dropped after each return from the background, so they are
			// reloaded on later use.
			thumbnailCache.clear();
			System.gc();
		}
		getOmnitureTracker().startActivity(context);
	}

	/**
	 * Clearing isInForeground is what lets the next applicationResumed() treat the return as a
	 * transition.
	 */
	public void applicationPaused() {
		// Pause Google Analytics
		googleTracker.stop();
		myLoadMslController.activityPaused();
		isInForeground = false;
		getOmnitureTracker().stopActivity();
	}

	private void displayNoConnectionWarning() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getCurrentViewActivity());
		builder.setTitle("No connection")
				.setMessage("There is currently no internet connection.")
				.setCancelable(true)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
							// The listener does nothing; the dialog's own button handling closes
							// it.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Repeated calls with the same index leave previousView alone. For example, with currentView
	 * 3, viewChanged(5) gives previous 3 and current 5, and a second viewChanged(5) changes
	 * nothing.
	 */
	public void viewChanged(int index) {
		if (index != currentView) {
			previousView = currentView;
			currentView = index;

		}
	}

	public int getPreviousView() {
		return previousView;
	}
	public int getCurrentView() {
		return currentView;
	}

	/**
	 * Sets the flag that signal() checks; splashScreenDown() clears it.
	 */
	public void splashScreenUp()
	{
		isSplashUp = true;
	}
	
	public void splashScreenDown()
	{
		isSplashUp = false;
	}
	
	/**
	 * Delegates to the connection manager using the current view activity.
	 */
	public boolean isOnline() {
		return EntropyConnectionManager.getInstance().isOnline(
				getCurrentViewActivity());
	}

	public Activity getCurrentViewActivity() {
		return myViewActivity;
	}

	public OrmLiteBaseActivity<SqliteHelper> getCurrentDbActivity() {
		return myDbActivity;
	}

	public void setCurrentViewActivity(Activity act) {
		myViewActivity = act;
	}

	public void setCurrentDbActivity(OrmLiteBaseActivity<SqliteHelper> act) {
		myDbActivity = act;
	}

	public boolean inForeground() {
		return isInForeground;
	}

	public boolean didJustComeFromBackground() {
		return justCameFromBackground;
	}

	public boolean isCurrentlyLoadingFeed() {
		return currentlyLoadingFeed;
	}

	public void setCurrentlyLoadingFeed(boolean value) {
		currentlyLoadingFeed = value;
	}

	public GoogleAnalyticsTracker getGoogleTracker() {
		return googleTracker;
	}

	/**
	 * Fetches the shared instance without a context and stores it back in the field, relying on
	 * init() having configured it.
	 */
	public ADMS_Measurement getOmnitureTracker() {

		// Shared instance, configured in init()
		omnitureTracker = ADMS_Measurement.sharedInstance();
				
		return omnitureTracker;
	}
	
	/**
	 * Clears all tracking variables before writing the fixed channel, props and eVars, so nothing
	 * set earlier is carried over; it needs omnitureTracker to be set first.
	 */
	public void resetOmnitureVars()
	{
		omnitureTracker.clearVars();
		omnitureTracker.setAppState("Main Page");
		omnitureTracker.setChannel("and-bradania");
		omnitureTracker.setProp(26, "and-bradania");
		omnitureTracker.setProp(4, "bradania");
		omnitureTracker.setProp(7, "bradania");
		omnitureTracker.setEvar(23, "bradania");
		omnitureTracker.setEvar(24, "bradania");
		omnitureTracker.setProp(41, "YOUR_REPORT_SUITE_ID");
	}

	/**
	 * Returns the same AdRequest on every call with new network extras. The fixed keys are added
	 * after ext is applied, so they replace any entries in ext with the same names.
	 */
	public AdRequest getAdRequest(Map<String, Object> ext) {
		
		DfpExtras extras = new DfpExtras();
		extras.setExtras(ext);
		extras.addExtra("nk", "print");
		extras.addExtra("pr", "np");
		extras.addExtra("loc", "top");
		extras.addExtra("title", 1);
		adRequest.setNetworkExtras(extras);
		return adRequest;
	}

	public int getCurrentWebView() {
		return currentWebView;
	}

	public void setCurrentWebView(int currentWebView) {
		this.currentWebView = currentWebView;
	}

	public int getPreviousWebView() {
		return previousWebView;
	}

	public void setPreviousWebView(int previousWebView) {
		this.previousWebView = previousWebView;
	}

	public int getNextWebView() {
		return nextWebView;
	}

	public void setNextWebView(int nextWebView) {
		this.nextWebView = nextWebView;
	}
	public static HashMap<String, Bitmap> getThumbnailCache() {
		return thumbnailCache;
	}
	
	/**
	 * Moves the previous session start into lastSessionStart and stamps a new one. For example, a
	 * stored sessionStart of 1000 becomes lastSessionStart 1000, and sessionStart becomes the
	 * current time in milliseconds; on a first run lastSessionStart gets 0.
	 */
	public void resetSessionTime() {
		UserDefaults defs = UserDefaults.getUserDefaults();
		long lastSessionStart = defs.getLong("sessionStart", 0);
		defs.putLong("lastSessionStart", lastSessionStart);
		defs.putLong("sessionStart",  (new Date()).getTime());
	}
	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	/**
	 * A plain flag that other code sets and reads; nothing in this class changes it.
	 */
	public boolean getCameFromSavedList() {
		return cameFromSavedList;
	}

	public void setCameFromSavedList(boolean cameFromSavedList) {
		this.cameFromSavedList = cameFromSavedList;
	}
}
