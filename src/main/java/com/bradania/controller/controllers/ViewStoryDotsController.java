/*
 * Keeps a row of position dots (StoryDots) in step with the story the user opens. The controller
 * listens for StorySelectedEvent and SplashHideEvent, and it subscribes to the connection manager
 * so that isConnected follows the connection state. On a selection it finds the list the story
 * sits in: the saved stories, its parent category (from memory when connected, otherwise from the
 * db) or the search results. It then builds dots sized to that list with the story's index marked.
 * Another story from the same category only moves the marked dot, while promoted stories and
 * hiding the splash remove the dots.
 */
package com.bradania.controller.controllers;

import android.util.Log;

import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.Story;
import com.bradania.controller.ConnectionObserver;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.model.StoryDots;
import com.bradania.view.UIEvents.SplashHideEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewStoryDotsController extends NPController implements ConnectionObserver {
	private static final String NAME = "ViewStoryDotsController";
	
	private boolean cameFromSavedList;
	/**
	 * Event types this controller reports through getEvents; process handles only these two.
	 */
	private Set<Class<?>> events = new HashSet<Class<?>>();
	private Category lastCat;
	private StoryDots storyDots;
	
	private boolean isConnected;
	
	public ViewStoryDotsController() {
		cameFromSavedList = false;
		events.add(StorySelectedEvent.class);
		events.add(SplashHideEvent.class);
		
		EntropyConnectionManager manager = EntropyConnectionManager.getInstance();
		// Seeds isConnected from the state that subscribe returns, so it holds a value before the
		// first callback arrives.
		isConnected = (manager.subscribe(this) == EntropyConnectionManager.CONNECTED);
	}
	
	@Override
	public void connectionStateChanged(String state) {
		isConnected = (state == EntropyConnectionManager.CONNECTED);
	}
	
	/**
	 * Returns the stories of the selected story's category from the db, or an empty list when the
	 * DAO is null or the query fails, so callers can use size and indexOf without null checks.
	 */
	private List<Story> loadFromDb(Story s) {
		List<Story> stories = new ArrayList<Story>();

		try {
			StoryDao storyDao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if (storyDao != null)
				stories = storyDao.getStoriesInCategory(s.getParentCategory());	
		}
		catch (SQLException e) {
			Log.e("ViewStoryDotsController", "Failed to load categories from db", e);
		}

		return stories;
	}
	
	@Override
	public void process(UIEvent ambiguousEvent) {
		if (ambiguousEvent instanceof StorySelectedEvent) {
			CategoryManager.getInstance();
			StorySelectedEvent storyEvent = (StorySelectedEvent)ambiguousEvent;
			Story s = storyEvent.getStory();
			cameFromSavedList = storyEvent.getCameFromSavedList();
			
			
			if (cameFromSavedList) {
				// The index stays 0 when the DAO is missing or throws, and the dots are then built
				// for an empty list.
				int index = 0;
				List<Story> moreStories = new ArrayList<Story>();
				
				try {
					StoryDao storyDao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
					if (storyDao != null) {
						moreStories = storyDao.getSavedStories();
						index = moreStories.indexOf(s);					
					}
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Clearing lastCat makes the next category selection build new dots instead of
				// updating this row.
				lastCat = null;
				storyDots = new StoryDots(moreStories.size());
				storyDots.createDots(index);
			}
			else if (s.getParentCategory() != null) {
				List<Story> stories;
				int index;
				if (isConnected) {
					stories = s.getParentCategory().getStories();
					// When connected but the category holds no in-memory stories, fall back to the
					// db.
					if (stories == null || stories.size() == 0)
						stories = loadFromDb(s);
					
					index = stories.indexOf(s);
				} else {
					stories = loadFromDb(s);
					index = stories.indexOf(s);
				}
				
				Category currentCategory = s.getParentCategory();
				boolean topStory = s.isPromoted();
				
				if (!topStory) {
					// With the same category and dots already shown, only the mark moves; going
					// from the second to the third story calls updateDots(2).
					if ((lastCat != null && (lastCat.equals(currentCategory))) && (storyDots != null)) {
						storyDots.updateDots(index);
					}
					else {
						lastCat = currentCategory;
						int numOfStories = 0;
						if (isConnected)
							numOfStories = stories.size();
						else {
							if (stories != null)
								numOfStories = stories.size();
						}
						storyDots = new StoryDots(numOfStories);
						storyDots.createDots(index);
					}
				}
				else if (storyDots != null) {
					storyDots.destroyDots();
					storyDots = null;
				}
			}
			else {
				// A story with no parent category is taken to come from the search results.
				NPSearchManager searchMan = NPSearchManager.getInstance();
				int index = searchMan.getStoryIndex(s);
				storyDots = new StoryDots(searchMan.getSearchResults().size());
				storyDots.createDots(index);
			}
		}
		else if (ambiguousEvent instanceof SplashHideEvent) {
			if (storyDots != null) {
				storyDots.destroyDots();
				storyDots = null;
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
