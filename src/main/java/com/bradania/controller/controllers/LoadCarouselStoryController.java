package com.bradania.controller.controllers;

import android.util.Log;
import android.webkit.WebView;

import com.bradania.busObj.Story;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.LoadCarouselStoryEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a carousel story, first checking the database to decide whether its cached files are out
 * of date.
 */
public class LoadCarouselStoryController extends ConnectionAwareController {
	private static final String NAME = "LoadCarouselStoriesController";
	private Set<Class<?>> events;
	
	public LoadCarouselStoryController() { 
		events = new HashSet<Class<?>>();
		events.add(LoadCarouselStoryEvent.class);
	}
	
	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		LoadCarouselStoryEvent carouselEvent = (LoadCarouselStoryEvent)ambiguousEvent;
		Story s = carouselEvent.getStory();
		WebView webView = carouselEvent.getRequestingView();
		try {
			StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if (dao != null) {
				Story currentStoryInDb = dao.getStoryWithGuid(s.getGuid());
				if (currentStoryInDb != null) {
					// Set whether the story should refresh
					s.setFilesNeedRefresh((currentStoryInDb.getPublishDate() < s.getPublishDate()));
				}
			}
		} catch (SQLException e) {
			Log.v("BradaNia", "LoadCarouselStoriesController exception through while checking if story needs refresh.");
			// If we error out here, lets just refresh the story when you click on it.
			s.setFilesNeedRefresh(true);
		}
		DownloadStoryOperation dl = new DownloadStoryOperation(s, webView);
		dl.execute();
	}

	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
		LoadCarouselStoryEvent carouselEvent = (LoadCarouselStoryEvent)ambiguousEvent;
		Story s = carouselEvent.getStory();
		WebView webView = carouselEvent.getRequestingView();
		// If not connected to the web, attempt to load html file here
		String storyPath = FileManagerUtility.createPathFromGuid(s.getGuid()) + "/story.html";

		// Check the saved date as well as whether the file is there
		if (s.getSavedDate() != 0 || FileManagerUtility.fileExistsAtPath(storyPath)) {
			webView.loadUrl("file://" + storyPath);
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
