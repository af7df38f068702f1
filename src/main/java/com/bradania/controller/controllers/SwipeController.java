/*
 * Moves the story view one story back or forward on a swipe and preloads the neighbours. The story
 * list comes from saved stories, the current story's category, or search results, depending on
 * where the user came from. A three-view flipper is driven by the previous, current and next
 * web-view indices kept in the application controller. Connection state arrives through the
 * ConnectionObserver subscription.
 */
package com.bradania.controller.controllers;

import android.util.Log;
import android.webkit.WebView;

import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionObserver;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.UIEvents.LoadCarouselStoryEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.view.UIEvents.StorySelectedEvent;
import com.bradania.view.UIEvents.SwipeEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwipeController extends NPController implements ConnectionObserver{
	private static final String NAME   = "SwipeController";
	/**
	 * The lowest list index, used as the lower bound for swiping back.
	 */
	private static final int NO_CHANGE = 0;

	private Set<Class<?>> events       = new HashSet<Class<?>>();

	/**
	 * Set from the subscribe result in the constructor and updated on each state change. It
	 * decides whether the in-memory category list is used.
	 */
	private boolean isConnected;
	
	public SwipeController(){
		events.add(SwipeEvent.class);
		EntropyConnectionManager manager = EntropyConnectionManager.getInstance();
		// subscribe returns the current state, so isConnected is correct before any change
		// arrives.
		isConnected = 
				manager.subscribe(this).equals(EntropyConnectionManager.CONNECTED);
	}

	@Override
	public void connectionStateChanged(String newState) {
		isConnected = 
				newState.equals(EntropyConnectionManager.CONNECTED);
	}

	/**
	 * Returns an empty list when the DAO is null or the query fails.
	 */
	private List<Story> loadFromDb(Story s){
		List<Story> stories = new ArrayList<Story>();
		try {
			StoryDao storyDao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if(storyDao != null)
				stories = storyDao.getStoriesInCategory(s.getParentCategory());
		} catch (SQLException e) {
			Log.e("ViewStoryDotsController", "Failed to load categories from db", e);
		}
		return stories;
	}
	
	@Override
	public void process(UIEvent ambiguousEvent) {
		if(ambiguousEvent instanceof SwipeEvent){
			SwipeEvent swipeEvent = (SwipeEvent)ambiguousEvent;

			int direction = swipeEvent.getDirection();
			List<Story> stories = null;
			// Three sources: saved stories first, then the current story's category, otherwise the
			// search results.
			if(appCont.getCameFromSavedList()){
				//try load from db
				try {
					StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
					if(dao != null)
						stories = dao.getSavedStories();
				} catch (SQLException e) {
					e.printStackTrace();
				}				
			} else if (viewMan.getCurrentVisibleItem().getParentCategory() != null){	
				if(isConnected){
					stories = viewMan.getCurrentVisibleItem().getParentCategory().getStories();
					// An empty in-memory category falls back to the database copy even when
					// online.
					if(stories == null || stories.size() == 0 ) stories =  loadFromDb(viewMan.getCurrentVisibleItem());
				} else {
					stories = loadFromDb(viewMan.getCurrentVisibleItem());
				}
			}
			else {
				// no parent category: use the search results
				stories = NPSearchManager.getInstance().getSearchResults();
			}

			// indexOf returns -1 if the current story is absent. A back swipe then does nothing,
			// while a forward swipe selects element 0.
			int location = stories.indexOf(viewMan.getCurrentVisibleItem()); 
			if (direction == (-1) && location > NO_CHANGE){
				appCont.signal(new StorySelectedEvent(stories.get(location - 1), 
						(WebView)viewMan.getFlipper().getChildAt(appCont.getPreviousWebView()),
						appCont.getCameFromSavedList(), direction));
				viewMan.getFlipper().setInAnimation(Constants.SLIDE_IN_LEFT_TO_RIGHT());
				viewMan.getFlipper().setOutAnimation(Constants.SLIDE_OUT_LEFT_TO_RIGHT());
				// The three indices rotate one step. For example, prev=0, cur=1, next=2 becomes
				// cur=0, next=1, prev=2.
				viewMan.getFlipper().setDisplayedChild(appCont.getPreviousWebView());
				int temp = appCont.getNextWebView();
				appCont.setNextWebView(appCont.getCurrentWebView());
				appCont.setCurrentWebView(appCont.getPreviousWebView());
				appCont.setPreviousWebView(temp);
				
				
			} else if(direction == 1 && location < stories.size() -1){
				appCont.signal(new StorySelectedEvent(stories.get(location + 1), 
						(WebView)viewMan.getFlipper().getChildAt(appCont.getNextWebView()),
						appCont.getCameFromSavedList(), direction));
				viewMan.getFlipper().setInAnimation(Constants.SLIDE_IN_RIGHT_TO_LEFT());
				viewMan.getFlipper().setOutAnimation(Constants.SLIDE_OUT_RIGHT_TO_LEFT());
				// This is the forward rotation. For example, prev=0, cur=1, next=2 becomes prev=1,
				// cur=2, next=0.
				viewMan.getFlipper().setDisplayedChild(appCont.getNextWebView());
				int temp = appCont.getPreviousWebView();
				appCont.setPreviousWebView(appCont.getCurrentWebView());
				appCont.setCurrentWebView(appCont.getNextWebView());
				appCont.setNextWebView(temp);
				
			}

			// update location
			location = stories.indexOf(viewMan.getCurrentVisibleItem()); 
			// The next neighbour is preloaded into the next view. The last story has none.
			if(location < (stories.size()-1)){
				appCont.signal(new LoadCarouselStoryEvent(stories.get(location + 1), 
						(WebView)viewMan.getFlipper().getChildAt(appCont.getNextWebView())));
			}
			
			// The previous neighbour is preloaded into the previous view. The first story has
			// none.
			if(location > 0){
				appCont.signal(new LoadCarouselStoryEvent(stories.get(location - 1), 
						(WebView)viewMan.getFlipper().getChildAt(appCont.getPreviousWebView())));
			}
		}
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
