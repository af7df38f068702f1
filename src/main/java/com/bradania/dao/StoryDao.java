/*
 * ORMLite DAO contract for Story rows keyed by a String guid. It adds RSS merging, per-category,
 * saved and stale-story queries, and offline search over saved stories.
 */
package com.bradania.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.bradania.busObj.Category;
import com.bradania.busObj.Story;

import java.util.Collection;
import java.util.List;

public interface StoryDao extends Dao<Story, String> {
	Story updateOrCreateFromRssItem(Story item);
	void updateOrCreateFromRss(Collection<Story> stories, List<Category> cats);
	List<Story> getStoriesInCategory(Category category);
	
	void initialize();

	void setConnectionSource(ConnectionSource cs);
	Story getStoryWithGuid(String id);

	List<Story> getSavedStories();
	List<Story> getUnsavedAndUncurrentStories();
	List<Story> getAll();
	
	List<Story> offlineSearchForStories(List<String> search);
}
