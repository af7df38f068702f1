/*
 * Writes all in-memory categories and stories to the database off the main thread. doInBackground
 * calls persistAll, which reads the current contents of the category and story managers and hands
 * them to StoryDao.updateOrCreateFromRss. When no DAO is available nothing is written, and SQL
 * errors are only logged.
 */
package com.bradania.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.busObj.StoryManager;
import com.bradania.controller.NPApplicationController;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AsyncPersistAll extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		persistAll();
		return null;
	}
	
	private void persistAll() {
		Log.v("BradaNia", "Persisting stories...");
		
		List<Category> cats = CategoryManager.getInstance().getCategories();
		Collection<Story> stories = StoryManager.getInstance().getStories();
		
		try {
			StoryDao storyDao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
			if (storyDao != null) {
				storyDao.updateOrCreateFromRss(stories, cats);
			}
		} catch (SQLException e) {
			Log.e("BradaNia", "error while persisting to db", e);
		}
		
		Log.v("BradaNia", "Done persisting stories");
	}

}
