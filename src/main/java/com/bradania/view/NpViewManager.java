/*
 * Holds the views of whichever activity last called newActivity in one shared instance.
 * newActivity looks up that layout's views, wraps the lists and web views in their helper objects,
 * and wires buttons so each tap becomes a UIEvent sent to NPApplicationController. Other code then
 * reaches those views through the getters, so newActivity must run before any of them is used, and
 * each new activity reassigns most fields. Screen changes go through animateToNewView, which fades
 * the flipper and reports the view back to the controller. The splash timer and the banner answer
 * the controller by signalling events rather than by calling back directly.
 */
package com.bradania.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradania.R;
import com.bradania.SponsorSplash;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.BeginDownloadEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.listviews.CategoryListView;
import com.bradania.listviews.MainListView;
import com.bradania.listviews.MoreStoriesList;
import com.bradania.listviews.SavedStoriesList;
import com.bradania.listviews.SingleCategoryList;
import com.bradania.menu.CustomMenu;
import com.bradania.view.UIEvents.AdBannerDownloadFailed;
import com.bradania.view.UIEvents.AdBannerDownloadSuccess;
import com.bradania.view.UIEvents.AdClickedEvent;
import com.bradania.view.UIEvents.CloseBannerButtonSelectedEvent;
import com.bradania.view.UIEvents.LogoButtonLongClickedEvent;
import com.bradania.view.UIEvents.LogoButtonSelectedEvent;
import com.bradania.view.UIEvents.SplashHideEvent;
import com.bradania.webviews.AdWebView;
import com.bradania.webviews.CarouselStoryWebView;
import com.bradania.webviews.CustomWebView;
import com.bradania.webviews.SearchView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.AppEventListener;
import com.google.ads.InterstitialAd;

/**
 * Owns the views of the current activity: binds them and builds the lists in newActivity, moves
 * the flipper between screens, and holds the splash, the ads and the story being read.
 */
public class NpViewManager {

	/** DFP ad unit path; the section's unit ("/index", "/news/world"...) is appended. */
	private static final String AD_UNIT_PREFIX = "/YOUR_DFP_NETWORK_CODE/bradania";
	/** How long the sponsor splash stays up, in milliseconds. */
	private static final long SPLASH_TIME = 3000;
	/** The ad app event whose info is the URL to open in the sponsor view. */
	private static final String AD_CLICK_EVENT = "click";

	/**
	 * Created on the first getInstance call and never cleared by this class, so it outlives each
	 * activity it is handed.
	 */
	private static NpViewManager instance;

	/**
	 * Bound to the main looper, so hideSplash and anything posted through getHandler run on the UI
	 * thread wherever they are posted from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private CustomMenu menu;
	/**
	 * One of the Configuration.ORIENTATION_ values; read from the activity in newActivity, and
	 * changed afterwards only through setCurrentOrientation.
	 */
	private int currentOrientation;
	private Story currentVisibleItem;

	private ViewFlipper flipper;
	private View header;
	private ImageView npLogoButton;
	private TextView lastUpdated;
	private SponsorSplash splash;

	private MainListView mainListView;
	private SingleCategoryList singleCategoryList;
	private SavedStoriesList savedStoriesList;
	private CategoryListView categoryList;
	/**
	 * Set only when newActivity binds a tablet layout; on a phone it stays null, as does
	 * moreStoriesLayout.
	 */
	private MoreStoriesList moreStoriesList;
	private View moreStoriesLayout;
	private SearchView searchView;
	private WebView aboutWebView;
	private AdWebView adView;
	private CustomWebView customWebView;

	private RelativeLayout bannerLayout;
	private ViewGroup adContainer;
	/**
	 * Null until the first rebuildAdView, then replaced by a new AdView on every call.
	 */
	private AdView adServerView;
	private InterstitialAd interstitialAd;

	/**
	 * The category bar and its shadows are bound only for tablet layouts, so on a phone these
	 * getters return null.
	 */
	private LinearLayout categoryBar;
	private HorizontalScrollView categoryBarScroll;
	private View categoryBarLeftShadow;
	private View categoryBarRightShadow;

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private NpViewManager() {
	}

	public static NpViewManager getInstance() {
		if (instance == null) {
			instance = new NpViewManager();
		}
		return instance;
	}

	/**
	 * Binds the views of the activity's layout (main or main_tablet) and builds its lists.
	 */
	public void newActivity(Activity act) {
		// Kept because the AdView and InterstitialAd constructors need an Activity.
		activity = act;
		LayoutInflater inflater = act.getLayoutInflater();
		currentOrientation = act.getResources().getConfiguration().orientation;
		menu = new CustomMenu();

		flipper = (ViewFlipper) act.findViewById(R.id.mainViewFlipper);
		header = act.findViewById(R.id.header);
		npLogoButton = (ImageView) act.findViewById(R.id.npLogoButton);
		lastUpdated = (TextView) act.findViewById(R.id.lastUpdated);
		splash = new SponsorSplash((ImageView) act.findViewById(R.id.splash), (ImageView) act.findViewById(R.id.sponsor));

		// The list is built with true; SearchView builds its results list with false.
		mainListView = new MainListView((ListView) act.findViewById(R.id.mainStoryList), inflater, true);
		singleCategoryList = new SingleCategoryList((ListView) act.findViewById(R.id.singleCategoryStoryList), inflater);
		savedStoriesList = new SavedStoriesList((ListView) act.findViewById(R.id.savedStoryList), inflater);
		categoryList = new CategoryListView((ListView) act.findViewById(R.id.categoryList), inflater);
		searchView = new SearchView(act.findViewById(R.id.search), inflater);
		aboutWebView = (WebView) act.findViewById(R.id.aboutWebView);
		adView = new AdWebView(act.findViewById(R.id.sponsorView));

		bannerLayout = (RelativeLayout) act.findViewById(R.id.bannerLayout);
		adContainer = (ViewGroup) act.findViewById(R.id.adContainer);

		// Tablet layouts keep three story web views inside the flipper plus extra views; on a
		// phone the story lives in a single storyWebView.
		if (DeviceDetector.isTablet()) {
			customWebView = new CarouselStoryWebView(flipper);
			moreStoriesLayout = act.findViewById(R.id.moreStories);
			moreStoriesList = new MoreStoriesList((ListView) act.findViewById(R.id.moreStoriesList), inflater);
			categoryBar = (LinearLayout) act.findViewById(R.id.categoryBar);
			categoryBarScroll = (HorizontalScrollView) act.findViewById(R.id.categoryBarScroll);
			categoryBarLeftShadow = act.findViewById(R.id.categoryBarLeftShadow);
			categoryBarRightShadow = act.findViewById(R.id.categoryBarRightShadow);
			// On tablets the back button sends the same event as a tap on the logo.
			onClickSignal(act.findViewById(R.id.back_button), new LogoButtonSelectedEvent());
		} else {
			customWebView = new CustomWebView((WebView) act.findViewById(R.id.storyWebView));
		}

		onClickSignal(npLogoButton, new LogoButtonSelectedEvent());
		// Returning true consumes the long press, so it is not also delivered as an ordinary
		// click.
		npLogoButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				NPApplicationController.getInstance().signal(new LogoButtonLongClickedEvent());
				return true;
			}
		});
		onClickSignal(act.findViewById(R.id.download_button), new BeginDownloadEvent());
		onClickSignal(act.findViewById(R.id.bannerClose), new CloseBannerButtonSelectedEvent());
	}

	/**
	 * The same event object is signalled on every click, so an event passed here must not carry
	 * per-click state.
	 */
	private void onClickSignal(View v, final UIEvent event) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NPApplicationController.getInstance().signal(event);
			}
		});
	}

	/**
	 * Shows the sponsor splash over everything for SPLASH_TIME. While it is up the controller
	 * holds back most events, so the hide lowers that guard before it signals SplashHideEvent.
	 */
	public void showSplash() {
		// The guard goes up before the splash is shown, so no event slips through while it is
		// appearing.
		NPApplicationController.getInstance().splashScreenUp();
		splash.showSplashScreen();
		// Dropping a pending hide restarts the timer: calls at 0 ms and 2000 ms hide the sponsor
		// at 5000 ms, not at 3000 ms.
		handler.removeCallbacks(hideSplash);
		handler.postDelayed(hideSplash, SPLASH_TIME);
	}

	private final Runnable hideSplash = new Runnable() {
		public void run() {
			// Only the sponsor image is hidden here; the splash image's visibility is not touched.
			splash.getSponsorImage().setVisibility(View.GONE);
			// Lowering the guard first keeps the SplashHideEvent signalled next from being held
			// back itself.
			NPApplicationController.getInstance().splashScreenDown();
			NPApplicationController.getInstance().signal(new SplashHideEvent());
		}
	};

	/**
	 * Shows the flipper child for the view and records the change. On a tablet the story view is
	 * whichever carousel slot is current.
	 */
	public void animateToNewView(Context con, int view) {
		int child = view;
		// Example: on a tablet whose current carousel slot is NEXT_WEB_VIEW, asking for
		// STORY_WEB_VIEW displays the NEXT_WEB_VIEW child.
		if (view == Constants.STORY_WEB_VIEW && DeviceDetector.isTablet())
			child = NPApplicationController.getInstance().getCurrentWebView();
		// Animations are set before the child changes because the flipper plays whichever
		// animations are set at that moment.
		flipper.setInAnimation(AnimationUtils.loadAnimation(con, R.anim.fade_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(con, R.anim.fade_out));
		flipper.setDisplayedChild(child);
		// The controller hears the requested view, not the child shown, so on a tablet it is told
		// STORY_WEB_VIEW whichever carousel slot is displayed.
		NPApplicationController.getInstance().viewChanged(view);
	}

	/**
	 * A fresh banner for the ad unit, in place of the old one. Its answers come back as events.
	 */
	public void rebuildAdView(String adUnit) {
		// Removes every child of the container, so the new banner ends up as its only child.
		adContainer.removeAllViews();
		// The unit path is the prefix plus the section, so an adUnit of "/news/world" yields
		// AD_UNIT_PREFIX + "/news/world".
		adServerView = new AdView(activity, AdSize.BANNER, AD_UNIT_PREFIX + adUnit);
		adServerView.setAdListener(new AdListener() {
			public void onReceiveAd(Ad ad) {
				NPApplicationController.getInstance().signal(new AdBannerDownloadSuccess());
			}

			// Every error code collapses into the same event; the code itself is not passed on.
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
				NPApplicationController.getInstance().signal(new AdBannerDownloadFailed());
			}
		});
		adServerView.setAppEventListener(new AppEventListener() {
			public void onAppEvent(Ad ad, String name, String info) {
				// Only app events named "click" become AdClickedEvent, with info passed unchanged
				// as the URL; any other event name is ignored.
				if (AD_CLICK_EVENT.equals(name))
					NPApplicationController.getInstance().signal(new AdClickedEvent(info));
			}
		});
		// The banner is only created and attached here; this method makes no ad request.
		adContainer.addView(adServerView);
	}

	/**
	 * A fresh interstitial for the ad unit; it shows as soon as its ad arrives.
	 */
	public void newInterstitialAd(String adUnit) {
		// Replaces any earlier interstitial; no ad is requested here, so a request must be made on
		// the object getInterstitialAd returns.
		interstitialAd = new InterstitialAd(activity, AD_UNIT_PREFIX + adUnit);
		interstitialAd.setAdListener(new AdListener() {
			public void onReceiveAd(Ad ad) {
				// Shows at once when an ad arrives, whatever screen is up at that moment.
				interstitialAd.show();
			}

			// A failed interstitial is dropped silently; unlike the banner, no event is signalled.
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			}
		});
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public AdView getAdServerView() {
		return adServerView;
	}

	public RelativeLayout getBannerLayout() {
		return bannerLayout;
	}

	public Handler getHandler() {
		return handler;
	}

	public CustomMenu getMenu() {
		return menu;
	}

	public int getCurrentOrientation() {
		return currentOrientation;
	}

	public void setCurrentOrientation(int orientation) {
		currentOrientation = orientation;
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	public MainListView getMainListView() {
		return mainListView;
	}

	/**
	 * Returns the same object as getMainListView.
	 */
	public MainListView getMainStoryList() {
		return mainListView;
	}

	public CategoryListView getCategoryList() {
		return categoryList;
	}

	public SingleCategoryList getSingleCategoryList() {
		return singleCategoryList;
	}

	public SavedStoriesList getSavedStoriesList() {
		return savedStoriesList;
	}

	public MoreStoriesList getMoreStoriesList() {
		return moreStoriesList;
	}

	public View getMoreStoriesLayout() {
		return moreStoriesLayout;
	}

	public SearchView getSearchView() {
		return searchView;
	}

	public WebView getAboutWebView() {
		return aboutWebView;
	}

	public AdWebView getAdView() {
		return adView;
	}

	public CustomWebView getCustomWebView() {
		return customWebView;
	}

	public Story getCurrentVisibleItem() {
		return currentVisibleItem;
	}

	public void setCurrentVisibleItem(Story story) {
		currentVisibleItem = story;
	}

	/**
	 * The tablet list font.
	 */
	public Typeface getCustomFont() {
		// Always the platform serif face; nothing is loaded from assets.
		return Typeface.SERIF;
	}

	public View getHeader() {
		return header;
	}

	public ImageView getNpLogoButton() {
		return npLogoButton;
	}

	public TextView getLastUpdated() {
		return lastUpdated;
	}

	public LinearLayout getCategoryBar() {
		return categoryBar;
	}

	public HorizontalScrollView getCategoryBarScroll() {
		return categoryBarScroll;
	}

	public View getCategoryBarLeftShadow() {
		return categoryBarLeftShadow;
	}

	public View getCategoryBarRightShadow() {
		return categoryBarRightShadow;
	}
}
