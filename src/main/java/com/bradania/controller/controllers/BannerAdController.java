package com.bradania.controller.controllers;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.UIEvents.ApplicationResumedEvent;
import com.bradania.controller.UIEvents.ApplicationStartedEvent;
import com.bradania.controller.UIEvents.BackControllerRequestMainStoryListEvent;
import com.bradania.controller.UIEvents.BackControllerRequestSingleCategoryListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.AdBannerDownloadFailed;
import com.bradania.view.UIEvents.AdBannerDownloadSuccess;
import com.bradania.view.UIEvents.CategoryClickedEvent;
import com.bradania.view.UIEvents.CloseBannerButtonSelectedEvent;
import com.bradania.view.UIEvents.HomeMenuButtonSelectedEvent;
import com.bradania.view.UIEvents.ScreenOrientationEvent;
import com.bradania.view.UIEvents.SplashHideEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Controller that keeps the banner ad in step with navigation: it picks an ad unit path and
 * targeting extras from the category being shown, rebuilds the ad view only when that path
 * changes, and hides the banner when an ad fails, the user closes it, or the connection drops.
 */
public class BannerAdController extends ConnectionAwareController{
	
	/**
	 * Starts empty so the first ad unit built (always at least "/") differs from it and forces one
	 * rebuild of the ad view.
	 */
	private String lastAdUnit = "";
	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	public BannerAdController(){
		
		  events.add(CloseBannerButtonSelectedEvent.class);
		  events.add(CategoryClickedEvent.class);
		  events.add(StorySelectedEvent.class);
		  events.add(BackControllerRequestSingleCategoryListEvent.class);
		  events.add(BackControllerRequestMainStoryListEvent.class);
		  events.add(HomeMenuButtonSelectedEvent.class);
		  events.add(ApplicationStartedEvent.class);
		  events.add(ApplicationResumedEvent.class);
		  events.add(SplashHideEvent.class);
		  events.add(ScreenOrientationEvent.class);
		  events.add(AdBannerDownloadFailed.class);
		  events.add(AdBannerDownloadSuccess.class);
          
	}
	
	public void connectedProcess(UIEvent ambiguousEvent){
		
		Map<String,Object> extras = new HashMap<String, Object>();
    	String adUnit;

		if(ambiguousEvent instanceof CloseBannerButtonSelectedEvent){
			hideAdBanner(true);
		}else if(ambiguousEvent instanceof AdBannerDownloadFailed){
			hideAdBanner(true);
		}else if(ambiguousEvent instanceof AdBannerDownloadSuccess){
			hideAdBanner(false);
		}else if(ambiguousEvent instanceof StorySelectedEvent){
			
			StorySelectedEvent event = (StorySelectedEvent)ambiguousEvent;
			
			Category cat = event.getStory().getParentCategory();
			if(cat == null){
				//this is probably a story that came from search
				adUnit = "/search";
				extras.put("ck", "search");
				extras.put("sck", null);
				extras.put("imp", "search");
				extras.put("cnt", "news");
				extras.put("page", "story");
			}else{
				// Ad unit path is "/" + adUnit2, with "/" + adUnit3 appended only when adUnit3 is
				// non-null and non-empty; for example "news" and "world" give "/news/world", while
				// "news" and "" give "/news".
				adUnit = "/" + cat.getAdUnit2() + (cat.getAdUnit3() != null && !cat.getAdUnit3().equals("") ?  "/" + cat.getAdUnit3() : "");
				extras.put("ck", cat.getCk());
				extras.put("sck", cat.getSck());
				extras.put("imp", cat.getImp());
				extras.put("cnt", cat.getCnt());
				extras.put("page", "story");
			}
			
			// Rebuilding is skipped when the path is unchanged, so consecutive stories in one
			// category reuse the existing ad view and only issue a new request.
			if(adUnit.compareTo(lastAdUnit) != 0){
				viewMan.rebuildAdView(adUnit);
				lastAdUnit = adUnit;
			}
			
			loadAdBanner(extras);

		}else if(ambiguousEvent instanceof CategoryClickedEvent){
			CategoryClickedEvent event = (CategoryClickedEvent)ambiguousEvent;
			
			Category cat = event.getCategory();
			// Same path rule as for stories, but extras use page "index" because this is a
			// category list rather than a story.
			adUnit = "/" + cat.getAdUnit2() + (cat.getAdUnit3() != null && !cat.getAdUnit3().equals("") ?  "/" + cat.getAdUnit3() : "");
			
			extras.put("ck", cat.getCk());
			extras.put("sck", cat.getSck());
			extras.put("imp", cat.getImp());
			extras.put("cnt", cat.getCnt());
			extras.put("page", "index");
			
			if(adUnit.compareTo(lastAdUnit) != 0){
				viewMan.rebuildAdView(adUnit);
				lastAdUnit = adUnit;
			}
			
			loadAdBanner(extras);

			
		}else if(ambiguousEvent instanceof BackControllerRequestMainStoryListEvent){
			//this view does not have a spoof imp metric, but we need one for the ad.  We'll use the singular value of 'index'
			adUnit = "/index";
			
			extras.put("ck", "index");
			extras.put("sck", null);
			extras.put("imp", "index");
			extras.put("cnt", "news");
			extras.put("page", "index");
			
			if(adUnit.compareTo(lastAdUnit) != 0){
				viewMan.rebuildAdView(adUnit);
				lastAdUnit = adUnit;
			}
			
			loadAdBanner(extras);

		}else{
			//if no event or explicit adUnit has been provided, we will attempt to reload the ad view for
			//the view that is currently visible (for example, if the event was a screen rotation event, the
			//user switched from portrait to landscape and invalidated the amount of screen real estate
			//available to the ad view).

			//figure out what the current visible item is
			int currentView = appCont.getCurrentView();

			// The list caption is turned back into a category; if that fails, the catch below
			// falls back to the index ad unit so an ad still loads.
			if(currentView == Constants.SINGLE_CATEGORY_STORY_LIST){
				String text = viewMan.getSingleCategoryList().getCaption();

				try {
					Category cat = CategoryManager.getInstance().createCategory(text);
					adUnit = "/" + cat.getAdUnit2() + (cat.getAdUnit3() != null && !cat.getAdUnit3().equals("") ?  "/" + cat.getAdUnit3() : "");
					extras.put("ck", cat.getCk());
					extras.put("sck", cat.getSck());
					extras.put("imp", cat.getImp());
					extras.put("cnt", cat.getCnt());
					extras.put("page", "index");
				} catch (Exception e) {
					//fallback on using the 'index' DART tag
					Log.d("BradaNia", "Failed to fetch category: " + text + ". Reverting to index ads.");
					adUnit = "/index";
					
					extras.put("ck", "index");
					extras.put("sck", null);
					extras.put("imp", "index");
					extras.put("cnt", "news");
					extras.put("page", "index");
				} 
			}else if(currentView == Constants.STORY_WEB_VIEW){
				// A story shown with no parent category gets the same search targeting as a story
				// selected from search.
				Story story = viewMan.getCurrentVisibleItem();

				Category cat = story.getParentCategory();
				if(cat == null){
					//this is probably a story that came from search
					adUnit = "/search";
					extras.put("ck", "search");
					extras.put("sck", null);
					extras.put("imp", "search");
					extras.put("cnt", "news");
					extras.put("page", "story");
				}else{
					adUnit = "/" + cat.getAdUnit2() + (cat.getAdUnit3() != null && !cat.getAdUnit3().equals("") ?  "/" + cat.getAdUnit3() : "");
					extras.put("ck", cat.getCk());
					extras.put("sck", cat.getSck());
					extras.put("imp", cat.getImp());
					extras.put("cnt", cat.getCnt());
					extras.put("page", "story");
				}

			}else{
				//any other view falls back to the singular value of 'index'
				adUnit = "/index";
				extras.put("ck", "index");
				extras.put("sck", null);
				extras.put("imp", "index");
				extras.put("cnt", "news");
				extras.put("page", "index");	
			}

			// Rotation and splash-hide always rebuild, whatever the path, because the space
			// available to the ad may have changed; lastAdUnit is not updated on this branch.
			if(ambiguousEvent instanceof ScreenOrientationEvent || ambiguousEvent instanceof SplashHideEvent){
				hideAdBanner(true);
				viewMan.rebuildAdView(adUnit);
				loadAdBanner(extras);				
			}else{
				if(adUnit.compareTo(lastAdUnit) != 0){
					viewMan.rebuildAdView(adUnit);
					lastAdUnit = adUnit;
				}
				loadAdBanner(extras);
			}
			
		}
		
	}
	
	public void notConnectedProcess(UIEvent event){
		
		// Without a connection no ad is requested; every event only hides the banner.
		hideAdBanner(true);
		
	}

	
	public void connectionStateChanged(String state){
		
		super.connectionStateChanged(state);
		
		// Any state other than exactly CONNECTED hides the banner.
		if(state.equals(EntropyConnectionManager.CONNECTED)){
			
			//if connected, show the ad bar
			hideAdBanner(false);
		}else{
			//if not connected, hide the ad bar
			hideAdBanner(true);
		}
	}
	
	public Set<Class<?>> getEvents(){
		//list all events this class is interested in
		
		return events;
		
	}

	/**
	 * Order matters: the request is built from the extras and sent, then the tracker records
	 * event15 once per load request, whether or not the ad later loads.
	 */
	private void loadAdBanner(Map<String,Object> extras){
		
		Log.d("BradaNia", "Loading Ad Banner");
		//Do whatever is necessary to fetch a new ad
		AdView adserverView =  viewMan.getAdServerView();
		
		AdRequest request = appCont.getAdRequest(extras);
		adserverView.loadAd(request);
		
		showAdRequestInfoDialog(extras);
		
		ADMS_Measurement omnitureTracker = appCont.getOmnitureTracker();
		omnitureTracker.setEvents("event15");
		omnitureTracker.track();
	}
	
	/**
	 * True hides the banner with GONE so it takes up no layout space; false makes it visible.
	 */
	private void hideAdBanner(boolean condition){
		RelativeLayout bannerView = viewMan.getBannerLayout();
		bannerView.setVisibility(condition ? View.GONE : View.VISIBLE);
		
	}
	
	private void showAdRequestInfoDialog(Map<String,Object> extras){

	}
}
