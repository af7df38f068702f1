package com.bradania.controller.controllers;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.BackControllerRequestMainStoryListEvent;
import com.bradania.controller.UIEvents.BackControllerRequestSavedStoriesListEvent;
import com.bradania.controller.UIEvents.BackControllerRequestSearchResultsEvent;
import com.bradania.controller.UIEvents.BackControllerRequestSingleCategoryListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.CloseAdViewClickedEvent;
import com.bradania.view.UIEvents.DeviceBackButtonSelectedEvent;
import com.bradania.view.UIEvents.LogoButtonSelectedEvent;
import com.bradania.view.UIEvents.SearchXButtonSelectedEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles the logo, device back, search X and close-ad events. Every path ends with releasing the
 * wake lock and an analytics event.
 */
public class BackController extends NPController{

	private static final String NAME = "BackButtonController";
	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	public BackController()
	{
		events.add(LogoButtonSelectedEvent.class);
		events.add(DeviceBackButtonSelectedEvent.class);
		events.add(SearchXButtonSelectedEvent.class);
		events.add(CloseAdViewClickedEvent.class);
	}	
	@Override
	public void process(UIEvent event) {
    	int currentView = appCont.getCurrentView();
    	int previousView = appCont.getPreviousView();
    	// The main list is checked first, so it wins over any previous-view rule.
    	if(currentView == Constants.MAIN_STORY_LIST)
    	{
    		// Device back on the main list closes the activity. The other triggers scroll up one
    		// section.
    		if(event instanceof DeviceBackButtonSelectedEvent)
    			appCont.getCurrentViewActivity().finish();
    		else
    			viewMan.getMainListView().scrollToPreviousSection();
    	}
    	else if(previousView == Constants.MAIN_STORY_LIST || currentView  == Constants.SINGLE_CATEGORY_STORY_LIST || currentView == Constants.SAVED_STORY_LIST || currentView == Constants.CATEGORY_LIST || currentView ==Constants.ABOUT_VIEW || currentView==Constants.SEARCH_VIEW || currentView==Constants.SPONSOR_VIEW)
    	{
    		// This block only sets the list position. The main list request below follows in
    		// either case.
    		if(currentView == Constants.SINGLE_CATEGORY_STORY_LIST)
    		{
    			// If we are returning to the main story list, we need to access the previous view
    			// to get the category that we came from.  From that point, we can determine the
    			// current position within the main story list based on what category was last selected
    			String text = viewMan.getSingleCategoryList().getCaption();
    			Category c = CategoryManager.getInstance().createCategory(text);
    			int index = CategoryManager.getInstance().getCategories().indexOf(c);
    			// The category header offset must be handled based on whether or not promoted content
    			// is being displayed.
    			if(!CategoryManager.getInstance().getPromotedStories().getStories().isEmpty())
    			{

    				// Each category takes four rows and promoted content adds its header and a row a
    				// story, e.g. index 3 with one promoted story gives row 14, or 12 without.
    				viewMan.getMainListView().getListView().setSelection(index*4+1+CategoryManager.getInstance().getPromotedStories().getStories().size());
    			}
    			else
    			{
    				viewMan.getMainListView().getListView().setSelection(index*4);
    			}
    		}
    		// Sent for every case in this branch, after any list position has been set.
    		appCont.signal(new BackControllerRequestMainStoryListEvent());
    	}
    	else if(previousView == Constants.SINGLE_CATEGORY_STORY_LIST)
    	{
    		appCont.signal(new BackControllerRequestSingleCategoryListEvent());
    		
    	}

    	else if(previousView == Constants.SAVED_STORY_LIST)
    	{
    		appCont.signal(new BackControllerRequestSavedStoriesListEvent());
    		
    	}
    	else if(previousView == Constants.SEARCH_VIEW)
    	{
    		appCont.signal(new BackControllerRequestSearchResultsEvent());
    	}

    	// Any exception from release is swallowed, so the tracking below still runs.
    	try
    	{
			appCont.getWakeLock().release();
    	}
    	catch(Exception e)
    	{
    		
    	}
		// event32 is tracked on every back action, whichever branch ran.
		ADMS_Measurement omnitureTracker = appCont.getOmnitureTracker();
		omnitureTracker.setEvents("event32");
		omnitureTracker.track();
}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
