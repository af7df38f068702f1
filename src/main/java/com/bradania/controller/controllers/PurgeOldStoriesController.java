/*
 * Clears old story data in three steps: story directories on disk without a database row, then the
 * files and rows of stories the DAO reports as unsaved and not current. Finally it records the
 * purge time in milliseconds, which PurgeKilledStoriesController reads as its since-time.
 */
package com.bradania.controller.controllers;

import android.util.Log;

import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.PurgeOldStoriesEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.UserDefaults;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurgeOldStoriesController extends NPController {

	private Set<Class<?>> events = new HashSet<Class<?>>();

	public PurgeOldStoriesController(){
		this.events.add(PurgeOldStoriesEvent.class);
	}
	
	@Override
	public void process(UIEvent event) {
        StoryDao dao;
		List<Story> unsavedAndUncurrStories;
		try {
			dao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
			
			if (dao != null) {
				deleteFileStories(dao);

				unsavedAndUncurrStories = dao.getUnsavedAndUncurrentStories();
				for (Story story : unsavedAndUncurrStories) {
					FileManagerUtility.deleteStoryFiles(story);
				}
				dao.delete(unsavedAndUncurrStories);
				// The timestamp is written only if every step before it finished without an
				// SQLException.
				UserDefaults.getUserDefaults().putLong("timerLastPurge", new Date().getTime());
			}
		} catch (SQLException e) {
			Log.e("PurgeOldStoriesController", "Error retrieving unsaved and uncurrent stories", e);
		}

	}

	private void deleteFileStories(StoryDao dao) {
		Story s;
		String[] guidsFromFs = FileManagerUtility.getGuids();

		if (guidsFromFs != null) {
			for (String guid : guidsFromFs) {
				// The names splashInfo and categoryImages can come back from getGuids but are not
				// stories, so they are kept; the comparison ignores case.
				if (guid.compareToIgnoreCase("splashInfo") != 0 && guid.compareToIgnoreCase("categoryImages") != 0) {

					s = dao.getStoryWithGuid(guid);
					if (s == null) {
						// Deletes by guid string, since no Story object exists for an orphan
						// directory.
						FileManagerUtility.deleteStoryFiles(guid);
						Log.v("BradaNia", "purging a story which was not in the db but on the filesystem: " + guid);
					}
				}
			}
		}
	}

	@Override
	public Set<Class<?>> getEvents() {
		return this.events;
	}
	

}
