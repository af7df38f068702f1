/*
 * Loads saved stories from the story DAO and shows them as one "Saved Stories" section, either for
 * a saved-stories menu selection or for a back request. Nothing is reloaded when the saved list is
 * already the displayed flipper child, so a repeat selection leaves the list untouched.
 */
package com.bradania.controller.controllers;

import android.util.Log;
import android.widget.ViewFlipper;

import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.BackControllerRequestSavedStoriesListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.listviews.SavedStoriesList;
import com.bradania.view.UIEvents.SavedStoriesMenuSelectedEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewSavedStoriesListController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private static final String NAME = "ViewCategoryController";
	
	public ViewSavedStoriesListController(){
		super();
		events.add(SavedStoriesMenuSelectedEvent.class);
		events.add(BackControllerRequestSavedStoriesListEvent.class);
	}

	@Override
	public void process(UIEvent event) {

		ViewFlipper flipper = viewMan.getFlipper();
		
		//check if already there, no need to re load it
		if(flipper.getDisplayedChild() != Constants.SAVED_STORY_LIST){
			
			try{
			
				SavedStoriesList savedStoryList = viewMan.getSavedStoriesList();
				StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
				@SuppressWarnings("unchecked")
				List<Story> savedStories = new ArrayList<Story>();
				// A null DAO leaves the list empty, so the screen still opens with an empty
				// section.
				if(dao!=null){
					savedStories = dao.getSavedStories();
				}
				// Each loaded title is written to the verbose log; this has no effect on the list.
				for(Story s: (savedStories)){
					Log.v("BradaNia","saved stories loading story:  " + s.getTitle());
				}
				
				// The list is cleared, filled, then animated to, so it is complete before it is
				// shown.
				savedStoryList.removeAllData();
				savedStoryList.addSection("Saved Stories", savedStories, appCont.getCurrentViewActivity().getResources());
				viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.SAVED_STORY_LIST);
			
			}catch(SQLException e){
				// The DAO call throws before the list is touched, so on failure the old contents
				// stay and no animation runs.
				Log.e("ViewCategoryController","execute",e);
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
