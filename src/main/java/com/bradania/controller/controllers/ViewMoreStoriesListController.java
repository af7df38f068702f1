package com.bradania.controller.controllers;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.bradania.busObj.Category;
import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionObserver;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.listviews.MoreStoriesList;
import com.bradania.view.UIEvents.ScreenOrientationEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller for the "More Stories" side list shown next to a story, and for its visibility on
 * orientation change.
 */
public class ViewMoreStoriesListController extends NPController implements ConnectionObserver{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	/**
	 * Together with wasPromoted and prevCameFromSavedList, this records what the list was last
	 * built from, so it is rebuilt only when the source changes.
	 */
	private Category lastCategory = null;
	private boolean wasPromoted = false;
    private boolean cameFromSavedList = false;
    private boolean prevCameFromSavedList = false;
	private static final String NAME = "ViewMoreStoriesListController";
	private boolean isConnected;
	
	public ViewMoreStoriesListController(){
		
		super();
		events.add(StorySelectedEvent.class);
		events.add(ScreenOrientationEvent.class);
		EntropyConnectionManager manager = EntropyConnectionManager.getInstance();
		// The state is compared with == on strings, so it matches only when the same CONNECTED
		// instance is returned or passed in.
		this.isConnected = manager.subscribe(this) == EntropyConnectionManager.CONNECTED;
	}
	
	public void connectionStateChanged(String newState) {
		this.isConnected = newState == EntropyConnectionManager.CONNECTED;
	}
	
	@SuppressWarnings("unchecked")
	private List<Story> loadFromDb(Story s){
		List<Story> stories = new ArrayList<Story>();
		try {
			StoryDao storyDao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if(storyDao != null){
				stories = storyDao.getStoriesInCategory(s.getParentCategory());
			}
		} catch (SQLException e) {
			Log.e("ViewStoryDotsController","Failed to load categories from db",e);
		}
		return stories;
	}
	

	@Override
	public void process(UIEvent ambiguousEvent) {
		
		if(ambiguousEvent instanceof StorySelectedEvent){
			
			StorySelectedEvent event = (StorySelectedEvent)ambiguousEvent;
            Story s = event.getStory();
            
            Category currentCategory = s.getParentCategory();
            cameFromSavedList = event.getCameFromSavedList();
            
            MoreStoriesList moreStoriesList = viewMan.getMoreStoriesList();
            List<Story> moreStories = new ArrayList<Story>();
            
            // Saved list first, then the story's category, and for a story with no category the
            // current search results.
            if(cameFromSavedList){
            	try {
            		StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
        			if(dao != null){
        				moreStories.addAll(dao.getSavedStories());
        			}
        		} catch (SQLException e) {
        			e.printStackTrace();
        		} 
            }
            else if(s.getParentCategory() != null){
				
            	// Online, the category's in-memory stories are preferred; the database is used
            	// only when that list is null or empty. Offline, the database is always used.
            	if(this.isConnected ){		
            		
            		// if there is data in the category, use it
					if ( s.getParentCategory().getStories() != null && s.getParentCategory().getStories().size() != 0) {
						moreStories.addAll(s.getParentCategory().getStories());
					// if there is no data in the category, try to load some from the database
					}else{
						moreStories.addAll(loadFromDb(s));
					}
            		
				}else{ 
					//otherwise just load data from the database
					moreStories.addAll(loadFromDb(s));
				}
				
			}else if(s.getParentCategory() == null){
				
				moreStories.addAll(NPSearchManager.getInstance().getSearchResults());
				
			}
			
			boolean isPromoted = s.isPromoted();
			//only do a copy if the parent category is different to the last one used
			//or if the list is empty
			//or the category is currently different to the last promoted that was loaded
			if( (prevCameFromSavedList != cameFromSavedList)||  (lastCategory == null) || 
				(!lastCategory.equals(currentCategory))||
				(moreStoriesList.isEmpty())||
				(wasPromoted != isPromoted)){
				
				moreStoriesList.removeAllData();
				moreStoriesList.addSection("More Stories",moreStories,appCont.getCurrentViewActivity().getResources());
				lastCategory = currentCategory;
				wasPromoted = isPromoted;
			}
			
			if(moreStories != null && moreStories.size()!=0){//if there are more stories to show
				moreStoriesList.setCameFromSavedList(cameFromSavedList);
				// Shown again after a story with none hid it, in the orientations that show it.
				int orientation = viewMan.getCurrentOrientation();
				if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation ==  Configuration.ORIENTATION_UNDEFINED){
					viewMan.getMoreStoriesLayout().setVisibility(View.VISIBLE);
				}
				// indexOf returns -1 when the story is not in the list, which makes the position
				// 0. Otherwise the +1 offsets for the row before the stories, e.g. index 2 gives
				// position 3.
				int position = moreStories.indexOf(s)+1;
				moreStoriesList.setSelectedPosition(position);
		        moreStoriesList.notifyDataSetChanged();
		        moreStoriesList.getListView().setSelection(position);
			}else{
				// With no stories to show, the whole side layout is hidden.
				viewMan.getMoreStoriesLayout().setVisibility(View.GONE);
			}
			
			// Saved after the rebuild check, so the next event compares against this one.
			prevCameFromSavedList = cameFromSavedList;
			
		} else if(ambiguousEvent instanceof ScreenOrientationEvent && (NPApplicationController.getInstance().getCurrentView() == Constants.STORY_WEB_VIEW)){
			ScreenOrientationEvent event = (ScreenOrientationEvent)ambiguousEvent;
			int orientation = event.getOrientation();
			if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation ==  Configuration.ORIENTATION_UNDEFINED){
				viewMan.getMoreStoriesLayout().setVisibility(View.VISIBLE);
			}else{
				//orientation is portrait
				viewMan.getMoreStoriesLayout().setVisibility(View.GONE);
			}
		
		}
		
	}

	public String getName() {
		return NAME;
	}

	public Set<Class<?>> getEvents() {
		return events;
	}

}
