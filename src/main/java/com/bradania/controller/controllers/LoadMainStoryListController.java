/*
 * Fills the main story list, either by starting NPFeedParser, which writes into the main list view
 * and reports through the delegate callbacks, or by rebuilding sections from stored categories and
 * stories when offline or after a parse fails. NPApplicationController's currently-loading flag
 * keeps a second parse from starting and is cleared on finish, failure, database load and pause.
 * feedUpdate restarts an NPFeedTimer, and a FeedTimedOutEvent cancels the parser and, in the
 * foreground, shows a dialog and reuses the failure path. startDownloadOnCompletion, taken from
 * LoadMainListEvent, decides whether completion sends ContinueDownloadEvent or
 * DownloadFeedRefreshFailedEvent.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.R;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ApplicationStatusAwareController;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.ApplicationStartedEvent;
import com.bradania.controller.UIEvents.ContinueDownloadEvent;
import com.bradania.controller.UIEvents.DownloadFeedRefreshFailedEvent;
import com.bradania.controller.UIEvents.FeedTimedOutEvent;
import com.bradania.controller.UIEvents.LoadCategoriesFinishedEvent;
import com.bradania.controller.UIEvents.LoadMainListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.CategoryDao;
import com.bradania.dao.SqliteHelper;
import com.bradania.dao.StoryDao;
import com.bradania.feedParser.FeedParserCallbackDelegate;
import com.bradania.feedParser.NPFeedParser;
import com.bradania.listviews.MainListView;
import com.bradania.timers.NPFeedTimer;
import com.bradania.utilities.UserDefaults;
import com.bradania.view.NpViewManager;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class LoadMainStoryListController extends ConnectionAwareController
		implements FeedParserCallbackDelegate, ApplicationStatusAwareController {

	private static final String NAME = "LoadMainStoryListController";
	private Set<Class<?>> events;
	private MainListView mainStoryList;
	private NPFeedParser parser;
	/**
	 * Set from a LoadMainListEvent that asks for a download afterwards; false for any other
	 * trigger and after a timeout.
	 */
	private boolean startDownloadOnCompletion;
	private boolean hasLoaded = false;
	/**
	 * Held so a second timeout does not open another dialog while one is still showing.
	 */
	private AlertDialog timedOut;
	/**
	 * Restarted by each feedUpdate call and cancelled once the parse finishes or fails.
	 */
	private NPFeedTimer feedTimer;

	public LoadMainStoryListController() {
		events = new HashSet<Class<?>>();
		events.add(LoadMainListEvent.class);
		events.add(ApplicationStartedEvent.class);
		events.add(FeedTimedOutEvent.class);
		NpViewManager viewMan = NpViewManager.getInstance();
		mainStoryList = viewMan.getMainStoryList();
	}

	@Override
	public void feedParserDidFinish() {

		// Stops the timer first so a completed parse can no longer be treated as timed out.
		if (feedTimer != null) {
			feedTimer.cancel();
			feedTimer = null;
		}

		hasLoaded = true;

		UserDefaults defs = UserDefaults.getUserDefaults();
		// Stores the completion time as milliseconds since the epoch.
		defs.putLong("timerLastReload", (new Date()).getTime());

		NPApplicationController.getInstance().setCurrentlyLoadingFeed(false);

		if (startDownloadOnCompletion) {
			NPApplicationController.getInstance().signal(
					new ContinueDownloadEvent());
		}

		// On tablets the label reads the localized text, a newline, then the time in the device
		// format and the short zone name, such as "14:05 CET"; the categories event is sent here
		// only for tablets.
		if (DeviceDetector.isTablet()) {
			long dtMili = System.currentTimeMillis();
			Date dt = new Date(dtMili);
			DateFormat formatter = android.text.format.DateFormat
					.getTimeFormat(appCont.getCurrentViewActivity());

			viewMan.getLastUpdated().setText(
					appCont.getCurrentViewActivity()
							.getString(R.string.lastUpdated)
							+ "\n"
							+ formatter.format(dt)
							+ " "
							+ TimeZone.getDefault().getDisplayName(false,
									TimeZone.SHORT));

			appCont.signal(new LoadCategoriesFinishedEvent());
		}

		mainStoryList.hideLoadingAlert();
	}

	public boolean hasLoaded() {
		return hasLoaded;
	}

	@Override
	public void feedParserDidFail(Exception e) {
		if (feedTimer != null) {
			feedTimer.cancel();
			feedTimer = null;
		}

		Log.e("BradaNia", "Failed while loading feed with exception:  ", e);

		/* Revert sessionStart to the start of the last session */
		UserDefaults defs = UserDefaults.getUserDefaults();
		// Puts sessionStart back to the previous session's start (0 if none was stored), since
		// this session brought no new feed.
		long lastSessionStart = defs.getLong("lastSessionStart", 0);

		defs.putLong("sessionStart", lastSessionStart);

		// Empties the list before loadStoriesFromDb adds its sections, so they are not appended
		// after data the parser already inserted.
		viewMan.getMainListView().removeAllData();
		viewMan.getMainListView().notifyDataSetChanged();

		loadStoriesFromDb();
		mainStoryList.hideLoadingAlert();
	}

	@Override
	public void feedUpdate() {
		if (feedTimer != null) {
			feedTimer.cancel();
			feedTimer = null;
		}

		// Each call replaces the running timer with a fresh one, so the timeout counts from the
		// latest update, not from the start of the parse.
		feedTimer = new NPFeedTimer();
	}

	private void loadStoriesFromDb() {
		try {
			OrmLiteBaseActivity<SqliteHelper> act = NPApplicationController
					.getInstance().getCurrentDbActivity();
			CategoryDao dao = act.getHelper().getCategoryDao();
			StoryDao storyDao = act.getHelper().getStoryDao();

			if (dao == null || storyDao == null)
				throw new RuntimeException("Error acquiring database connection");

			List<Category> cats = dao.queryForAll();
			CategoryManager catMan = CategoryManager.getInstance();

			catMan.setCategories(cats);

			List<Story> stories;

			// For each category, promoted stories go into CategoryManager's promoted group, whose
			// section is inserted at index 0 so it sits at the top of the list.
			for (Category cat : cats) {
				stories = storyDao.getStoriesInCategory(cat);
				Category promoted = null;

				for (Story s : stories) {
					if (s.isPromoted()) {
						catMan.addPromotedStory(s);
						promoted = catMan.getPromotedStories();

						viewMan.getMainListView()
								.insertSection(promoted.getDisplayTitle(),
										promoted.getStories(),
										act.getResources(), 0);
					}
				}

				/* Remove promoted stories from list */
				if (promoted != null)
					stories.removeAll(promoted.getStories());

				/* Limit stories to 20 */
				if (stories.size() > 20)
					stories = stories.subList(0, 20);

				// Promoted stories have been removed and the rest capped: 35 stories with 3
				// promoted leave 32, cut to the first 20 as a subList view.
				cat.setStories(stories);

				viewMan.getMainListView().addSection(cat.getDisplayTitle(),
						cat.getStories(), act.getResources());

			}

			viewMan.getMainListView().notifyDataSetChanged();
		} catch (SQLException e) {
			NPApplicationController.getInstance().setCurrentlyLoadingFeed(
					false);
			Log.e("LoadMainStoryListController",
					"Failed to load categories from db", e);
		} catch (RuntimeException e) {
			// Also catches the exception thrown above for a missing DAO, so the cleanup below
			// still runs.
			Log.e("LoadMainStoryListController",
					"Error acquiring database connection", e);
		}

		// Runs whatever the outcome, releasing the loading flag and sending the follow-up events.
		NPApplicationController.getInstance()
				.setCurrentlyLoadingFeed(false);

		if (DeviceDetector.isTablet()) {
			appCont.signal(new LoadCategoriesFinishedEvent());
		}

		// A download request that ended in the database fallback is reported as a failed refresh
		// rather than continued.
		if (startDownloadOnCompletion) {
			NPApplicationController.getInstance().signal(
					new DownloadFeedRefreshFailedEvent());
		}
	}

	@Override
	public void connectedProcess(UIEvent event) {
		Context con = appCont.getCurrentViewActivity();

		// Only application start shows the loading alert; LoadMainListEvent loads without it.
		if (event instanceof ApplicationStartedEvent) {
			mainStoryList.showLoadingAlert(con);
		}

		if (event instanceof FeedTimedOutEvent) {
			// Cleared so the simulated failure below does not send DownloadFeedRefreshFailedEvent.
			startDownloadOnCompletion = false;

			if (parser != null) {
				parser.cancel(true);
				parser = null;
			}

			mainStoryList.hideLoadingAlert();

			// Outside the foreground, or while the dialog is up, the parser is only cancelled and
			// no fallback load runs.
			if (appCont.inForeground()
					&& (timedOut == null || !timedOut.isShowing())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NPApplicationController.getInstance()
								.getCurrentViewActivity());
				builder.setTitle("Problem loading feed");
				builder.setMessage("Network timed out");
				builder.setPositiveButton("Ok", null);

				timedOut = builder.create();
				timedOut.show();

				/* Mimic failure of parser for cleanup code */
				feedParserDidFail(new Exception("Feed parser timed out"));
			}
		} else {
			// While a feed load is running, the event is ignored, so repeated events cannot start
			// parallel parsers.
			if (!NPApplicationController.getInstance()
					.isCurrentlyLoadingFeed()) {

				if (event instanceof LoadMainListEvent) {
					startDownloadOnCompletion = ((LoadMainListEvent) event)
							.getLoadForDownload();
				} else {
					startDownloadOnCompletion = false;
					NPApplicationController.getInstance().isOnline();
				}

				NpViewManager viewManager = NpViewManager.getInstance();
				NPApplicationController appController = NPApplicationController
						.getInstance();

				appController.setCurrentlyLoadingFeed(true);

				CategoryManager catMan = CategoryManager.getInstance();
				// Empties the promoted group so the new parse refills it from scratch.
				catMan.getPromotedStories().getStories().clear();

				OrmLiteBaseActivity<SqliteHelper> act = appController
						.getCurrentDbActivity();

				// Unlike the category parser, this one is given the main list view to fill
				// directly.
				parser = new NPFeedParser("http://" + Constants.BASE_DOMAIN
						+ "/apps/np.weml/stories/feed",
						viewManager.getMainListView(), act.getHelper(),
						act.getResources(), this);

				parser.execute();
			}
		}
	}

	@Override
	public void notConnectedProcess(UIEvent event) {
		// Offline loads never continue into a download; the session start is reverted as in
		// feedParserDidFail before the stored stories are shown.
		startDownloadOnCompletion = false;
		NPApplicationController.getInstance().isOnline();

		/* Revert sessionStart to the start of the last session */
		UserDefaults defs = UserDefaults.getUserDefaults();
		long lastSessionStart = defs.getLong("lastSessionStart", 0);

		defs.putLong("sessionStart", lastSessionStart);

		loadStoriesFromDb();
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
		/* Stop the loading process */

		appCont.setCurrentlyLoadingFeed(false);

		// The loading flag above is cleared even when there is no unfinished parser to cancel.
		if (parser != null && parser.getStatus() != AsyncTask.Status.FINISHED) {
			if (parser.cancel(true))
				Log.v("BradaNia", "Sucessfully canceled parser");
			else
				Log.e("BradaNia", "Failed to cancel parser");

			parser = null;
		}
	}
}
