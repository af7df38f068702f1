/*
 * Holds one process-wide map from guid to Story, created lazily on the first getInstance call, so
 * any caller can look up a story by its id.
 */
package com.bradania.busObj;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StoryManager {

	private static StoryManager instance;
	
	private Map<String, Story> stories;
	
	private StoryManager() {
		stories = new HashMap<String, Story>();
	}

	/**
	 * @return the instance of StoryManager
	 */
	public static StoryManager getInstance() {
		if (instance == null) {
			instance = new StoryManager();
		}
		return instance;
	}

	 public void addStory(Story s){
		 // A story whose guid is already present replaces the earlier entry.
		 stories.put(s.getGuid(), s);
	 }
	 
	 public Story getStory(String guid){
		 return stories.get(guid);
	 }
	 
	
	 public Collection<Story> getStories(){
		 return stories.values();
	 }

}
