package com.bradania.busObj;

import java.util.List;
import java.util.Vector;

/**
 * Holds one shared list of search results, sized at first for 20 stories.
 */
public class NPSearchManager {
	private static final String SEARCH_HEADER = "Search Results";

	private static NPSearchManager instance;
	
	private List<Story> stories;
	
	private NPSearchManager() {
		stories  = new Vector<Story>(20);
	}

	/**
	 * @return the instance of NPSearchManager
	 */
	public static NPSearchManager getInstance() {
		if (instance == null) {
			instance = new NPSearchManager();
		}
		return instance;
	}


	/**
	 * @return an int representing the position of the story in the search results.
	 *   Returns -1 if the story is not in the search results
	 */
	public int getStoryIndex(Story s){
		return stories.indexOf(s);
	}

	
	/**
	 * Returns the live list, so changes made by a caller also change the stored results.
	 */
	public List<Story> getSearchResults() {
		return stories;
	}

	
	public String getSearchHeader() {
		return SEARCH_HEADER;
	}
	
	public void addStory(Story s){
		stories.add(s);
	}

	public void clearResults() {
		stories.clear();
	}
	
	
	
}
