/*
 * Loads the category list either by running NPCategoryFeedParser against the stories feed or, on
 * the not-connected path and after a parser failure, by reading every stored category from SQLite
 * into the CategoryManager singleton. The parser reports back through the
 * FeedParserCallbackDelegate methods on this controller, and both the success and fallback paths
 * end by signalling LoadCategoriesFinishedEvent through appCont. activityPaused cancels a parser
 * that has not finished.
 */
package com.bradania.controller.controllers;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.constants.Constants;
import com.bradania.controller.ApplicationStatusAwareController;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.ApplicationStartedEvent;
import com.bradania.controller.UIEvents.LoadCategoriesFinishedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.CategoryDao;
import com.bradania.dao.SqliteHelper;
import com.bradania.feedParser.FeedParserCallbackDelegate;
import com.bradania.feedParser.NPCategoryFeedParser;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadCategoriesController extends ConnectionAwareController
		implements FeedParserCallbackDelegate, ApplicationStatusAwareController {

	private static final String NAME = "LoadCategoriesController";
	/**
	 * Event classes returned by getEvents; only ApplicationStartedEvent is registered.
	 */
	private Set<Class<?>> events;
	/**
	 * Kept so activityPaused can cancel the running task; null before the first connected run and
	 * after a cancel.
	 */
	private NPCategoryFeedParser parser;
	private boolean hasLoaded = false;

	public LoadCategoriesController() {
		events = new HashSet<Class<?>>();
		events.add(ApplicationStartedEvent.class);
	}

	@Override
	public void feedParserDidFinish() {
		appCont.signal(new LoadCategoriesFinishedEvent());
	}

	public boolean hasLoaded() {
		return hasLoaded;
	}

	@Override
	public void feedParserDidFail(Exception e) {
		// Falls back to the stored categories before announcing completion, so listeners get the
		// finished event on failure as well.
		loadCategoriesFromDb();
		appCont.signal(new LoadCategoriesFinishedEvent());
	}

	@Override
	public void feedUpdate() {
	}

	@Override
	public void connectedProcess(UIEvent event) {
		NPApplicationController appController = NPApplicationController
				.getInstance();
		OrmLiteBaseActivity<SqliteHelper> act = appController
				.getCurrentDbActivity();

		// Gets the database helper, resources and this controller as callback delegate; execute
		// runs it as an AsyncTask.
		parser = new NPCategoryFeedParser("http://" + Constants.BASE_DOMAIN
				+ "/apps/np.weml/stories/feed", act.getHelper(),
				act.getResources(), this);
		parser.execute();
	}

	@Override
	public void notConnectedProcess(UIEvent event) {
		loadCategoriesFromDb();
		appCont.signal(new LoadCategoriesFinishedEvent());
	}

	private void loadCategoriesFromDb() {
		try {
			OrmLiteBaseActivity<SqliteHelper> act = NPApplicationController
					.getInstance().getCurrentDbActivity();
			CategoryDao dao = act.getHelper().getCategoryDao();

			// Only SQLException is caught below, so this exception propagates to the caller.
			if (dao == null)
				throw new RuntimeException("Error acquiring database connection");

			List<Category> cats = dao.queryForAll();
			CategoryManager catMan = CategoryManager.getInstance();

			catMan.setCategories(cats);
		} catch (SQLException e) {
			// On a query failure setCategories is never reached, so CategoryManager keeps whatever
			// categories it held before.
			Log.e("LoadMainStoryListController",
					"Failed to load categories from db", e);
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

	@Override
	public void activityPaused() {
		// Cancels only a task that is pending or running; cancel(true) may interrupt its thread,
		// and the reference is dropped either way.
		if (parser != null && parser.getStatus() != AsyncTask.Status.FINISHED) {
			if (parser.cancel(true))
				Log.v("BradaNia", "Sucessfully canceled parser");
			else
				Log.e("BradaNia", "Failed to cancel parser");

			parser = null;
		}
	}
}
