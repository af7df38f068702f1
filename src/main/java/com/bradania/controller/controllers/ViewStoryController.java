/*
 * Shows a selected story in the requesting web view through connectedProcess or
 * notConnectedProcess. Both report the story to the Google and Omniture trackers, show a loading
 * page, set the current visible item and current category, and animate to the story web view
 * unless the swipe value is nonzero. The connected path flags stale stored files and runs a
 * download operation. The other path loads a stored story.html from disk or shows an error page.
 */
package com.bradania.controller.controllers;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.view.UIEvents.StorySelectedEvent;
import com.bradania.webviews.CarouselStoryWebView;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class ViewStoryController extends ConnectionAwareController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	public ViewStoryController(){
		super();
		events.add(StorySelectedEvent.class);
	}

	@Override
	public void connectedProcess(UIEvent event) {
		StorySelectedEvent sSevent = (StorySelectedEvent)event;
		Story s = sSevent.getStory();
		WebView webView =  sSevent.getRequestingView();

		

        
        // The view is configured before anything is loaded into it: JavaScript and plugins on,
        // built-in zoom controls off.
        webView.setWebChromeClient(new NPStoryWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
		int swipe = sSevent.getSwipeStory();

		boolean cameFromSavedList = sSevent.getCameFromSavedList();
 		trackStory(s);
		
		//check if the story has been updated since it was stored
		try {
			StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if(dao != null){
				Story currentStoryInDb = dao.getStoryWithGuid(s.getGuid());
				if(currentStoryInDb != null){
					long dbDate = currentStoryInDb.getPublishDate();
					long currentDate = s.getPublishDate();
					// Files need a refresh when the event's story is newer than the stored copy. A
					// stored date of 100 against a current date of 200 gives true, and equal dates
					// give false. A story missing from the database leaves the flag unchanged.
					s.setFilesNeedRefresh(dbDate < currentDate);
				}
			}
		} catch (SQLException e) {
			Log.v("BradaNia", "ViewStoryController exception through while checking if story needs refresh.");
			// If the database check fails, the files are treated as stale.
			s.setFilesNeedRefresh(true);
		}
		
		DownloadStoryOperation dl = new DownloadStoryOperation(s, webView);

		// A carousel web view is told which of its web views to cover; any other custom web view
		// takes no argument.
		if(viewMan.getCustomWebView() instanceof CarouselStoryWebView){
			((CarouselStoryWebView)viewMan.getCustomWebView()).showLoadingPage(webView);
		}else{
			viewMan.getCustomWebView().showLoadingPage();
		}
		
        dl.execute();
		viewMan.setCurrentVisibleItem(s);
		CategoryManager.getInstance().setCurrentCategory(s.getParentCategory());

		// A swipe value of zero animates to the story web view; any other value leaves the current
		// view in place.
		if(swipe == 0){
			viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.STORY_WEB_VIEW);
		}
		
		// Only on tablets is the saved-list origin recorded on the application controller.
		if(DeviceDetector.isTablet()){
			appCont.setCameFromSavedList(cameFromSavedList);
		}
	}

	public void notConnectedProcess(UIEvent event) {
		
		StorySelectedEvent sSevent = (StorySelectedEvent)event;
		Story s = sSevent.getStory();
		WebView webView = sSevent.getRequestingView();
		int swipe = sSevent.getSwipeStory();
		trackStory(s);
        
		
        if(viewMan.getCustomWebView() instanceof CarouselStoryWebView){
			((CarouselStoryWebView)viewMan.getCustomWebView()).showLoadingPage(webView);
		}else{
			viewMan.getCustomWebView().showLoadingPage();
		}
        viewMan.setCurrentVisibleItem(s);
        CategoryManager.getInstance().setCurrentCategory(s.getParentCategory());
        // A stored story lives in a folder derived from its guid, with story.html as the entry
        // page.
        String pathToIndex = FileManagerUtility.createPathFromGuid(s.getGuid()) + "/story.html";
        // The error page appears only when the story was never saved (saved date 0) and no
        // story.html exists. A story with a saved date is loaded from its path even if the file
        // check fails.
        if(s.getSavedDate() == 0 && (!(FileManagerUtility.fileExistsAtPath(pathToIndex)))){
        	Log.v("BradaNia","ViewStoryController displaying the cannot load story error page");
        	if(viewMan.getCustomWebView() instanceof CarouselStoryWebView){
        		((CarouselStoryWebView)viewMan.getCustomWebView()).showErrorPage(webView);
        	}else{
        		viewMan.getCustomWebView().showErrorPage();
        	}
            if(swipe == 0){
            	viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.STORY_WEB_VIEW);
            }
        }else{
        	Log.v("BradaNia","ViewStoryController is displaying a saved story");
        	webView.loadUrl("file://"+pathToIndex);
            if(swipe == 0){
            	viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.STORY_WEB_VIEW);
            }
        }

	}
	
	/**
	 * Resets the Omniture variables, then fills category values or search-result values depending
	 * on whether the story has a parent category. It then sets the values common to every story
	 * and calls track. The Google page view is dispatched between the branch and the common
	 * values.
	 */
	private void trackStory(Story s){
		//set the omniture data
		ADMS_Measurement omnitureTracker = appCont.getOmnitureTracker();
		appCont.resetOmnitureVars();
		if(s.getParentCategory() != null){
			appCont.getGoogleTracker().trackPageView("/android/story/" + s.getParentCategory().getDisplayTitle() + "/" + s.getGuid() + "/" + s.getTitle());
			//omniture
			omnitureTracker.setAppState(s.getParentCategory().getCk() + ((s.getParentCategory().getSck()!=null)?"/"+s.getParentCategory().getSck():"") +"/story");
			omnitureTracker.setProp(6, s.getParentCategory().getDisplayTitle());
			omnitureTracker.setEvar(2, s.getParentCategory().getDisplayTitle()+" > " + s.getTitle());
			omnitureTracker.setEvar(6, s.getParentCategory().getCk());
			if(s.getParentCategory().getSck() != null) {
				omnitureTracker.setEvar(7, s.getParentCategory().getSck());
			}
			
		}else{
			appCont.getGoogleTracker().trackPageView("/android/Search Result/" + s.getGuid() + "/" + s.getTitle());
			//omniture
			omnitureTracker.setAppState("search/story");
			omnitureTracker.setProp(6, "Search Result");
			omnitureTracker.setProp(9, SearchController.lastItemSearched);
			omnitureTracker.setEvar(2, "Search Result > " + s.getTitle());
			omnitureTracker.setEvar(8, SearchController.lastItemSearched);
		}
		appCont.getGoogleTracker().dispatch();
		//omniture
		omnitureTracker.setProp(1, s.getTitle());
		omnitureTracker.setProp(5, s.getTitle());
		omnitureTracker.setProp(2, s.getGuid());
		omnitureTracker.setProp(3, "Story");
		omnitureTracker.setEvar(3, s.getTitle());
		omnitureTracker.setEvar(4, s.getGuid());
		omnitureTracker.setEvar(5, "Story");
		omnitureTracker.setEvents("event10, event27");
		omnitureTracker.track();
	}

	public Set<Class<?>> getEvents() {
		return events;
	}

	
	/**
	 * A chrome client installed on each connected story view that also implements the MediaPlayer
	 * completion and error listeners. onError returns true, which under the MediaPlayer contract
	 * marks the error as handled, so completion is not also reported. Custom views are passed to
	 * the default handling.
	 */
	private class NPStoryWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

		public void onCompletion(MediaPlayer mp) {
			
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			
			return true;
		}
		
		public void onShowCustomView(View view, CustomViewCallback callback) {

            super.onShowCustomView(view, callback);
		}

		
	}
}
