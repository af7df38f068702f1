package com.bradania.feedParser;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.Story;
import com.bradania.busObj.StoryManager;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.dao.SqliteHelper;
import com.bradania.dao.StoryDao;
import com.bradania.listviews.MainListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses a search results RSS feed; each channel starts a new search that replaces the list
 * contents, and each valid item is added to the search results.
 */
public class NPSearchFeedParser extends AsyncTask<Void, Object, Void> {

	public static enum Type {
		NEW_STORY, NEW_SEARCH
	}

	private static final String APP_NAME = "BradaNia";
	private static final String ROOT_ELEMENT = "rss";

	/* The feed to parse */
	private final URL feedUrl;

	/* The delegate to keep track of the search */
	private FeedParserCallbackDelegate callback;

	/* The adapter that will be updated as the feed is being parsed */
	private MainListView listAdapter;

	/* Keeps track of any errors that might have occurred */
	private Exception error;

	/* Values to be set during element parsing */
	private Story currentStory;

	/* Keeps handle to the reader the feed is parsed from */
	private InputStreamReader reader;

	public NPSearchFeedParser(String feedUrl, MainListView listAdapter,
			SqliteHelper dbHelper, Resources res, FeedParserCallbackDelegate cb) {

		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		this.listAdapter = listAdapter;
		this.callback = cb;
		error = null;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		RootElement root = new RootElement(ROOT_ELEMENT);
		Element currentChannel = root.getChild("channel");
		// The search feed has no per-channel category; assignCategoryParserListeners only resets
		// the search state at each channel start.
		Element currentItem = currentChannel.getChild("item");

		assignCategoryParserListeners(currentChannel);
		assignStoryParserListeners(currentItem);

		// Parse the XML
		try {

			Log.v(APP_NAME, "NPFeedParser connecting to:  "
					+ this.feedUrl.toString());
			reader = new InputStreamReader(getInputStream(), "UTF-8");
			BufferedReader bReader = new BufferedReader(reader, 71680);

			Xml.parse(bReader, root.getContentHandler());

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("RSS Error", e.getMessage());
			} else {
				Log.e("RSS Error", e.getClass().toString());
			}
			error = e;
		} finally {
			haltFeed();
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Object... progress) {
		// Unlike NPFeedParser, progress is still applied after cancellation.
		Type progressType = (Type) progress[0];
		if (progressType == NPSearchFeedParser.Type.NEW_STORY) {
			// Get the newly added story from the storymanager
			Story s = StoryManager.getInstance().getStory((String) progress[1]);
			// Add the new story to the search manager
			NPSearchManager.getInstance().addStory(s);
		} else if (progressType == NPSearchFeedParser.Type.NEW_SEARCH) {
			Log.v(APP_NAME, "New search started...");
			NPSearchManager.getInstance().clearResults();
			List<Story> stories = NPSearchManager.getInstance()
					.getSearchResults();

			// remove all previous data and add a single section backed by
			// the search manager's results
			listAdapter.removeAllData();
			listAdapter.addSection(
					NPSearchManager.getInstance().getSearchHeader(), stories,
					NPApplicationController.getInstance()
							.getCurrentViewActivity().getResources());
		}
		// Runs for every progress event, so each story added causes a list refresh.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		if (this.error != null) {
			callback.feedParserDidFail(this.error);
		} else {
			callback.feedParserDidFinish();
		}
	}

	private InputStream getInputStream() throws IOException {
		return feedUrl.openConnection().getInputStream();
	}

	public void assignStoryParserListeners(Element item) {
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// No parent category or session stamp is set, unlike stories parsed by
				// NPFeedParser.
				currentStory = new Story();
			}
		});

		item.setEndElementListener(new EndElementListener() {

			public void end() {

				// Guid, link and title are all required
				if (currentStory.getGuid() != null
						&& !currentStory.getGuid().equals("")
						&& currentStory.getLink() != null
						&& !currentStory.getLink().equals("")
						&& currentStory.getTitle() != null
						&& !currentStory.getTitle().equals("")) {

					// Search stories also go into the shared StoryManager, so onProgressUpdate can
					// look them up by guid.
					StoryManager.getInstance().addStory(currentStory);

					persistStory();

					publishProgress(Type.NEW_STORY, currentStory.getGuid());
				}
			}

		});

		item.getChild("guid").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setGuid(body);
					}
				});

		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setTitle(body);
					}
				});

		item.getChild("pubDate").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setPublishDate(body);
					}
				});

		item.getChild("link").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setLink(body);
					}
				});

		item.getChild("description").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setDescription(body);
					}
				});

		// Phones use the "image" thumbnail
		if (!DeviceDetector.isTablet()) {
			item.getChild("image").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentStory.setThumbnailLink(body);
						}
					});
		} else {
			// use the image_140 thumbnail for tablet interface
			item.getChild("image_140").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentStory.setThumbnailLink(body);
						}
					});
		}

		item.getChild("source_link").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						currentStory.setSourceLink(body);
					}
				});

	}

	public void assignCategoryParserListeners(Element currentChannel) {
		currentChannel.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The UI clears the results when it rebuilds, after the stories sent before.
				publishProgress(Type.NEW_SEARCH);
			}
		});

		currentChannel.setEndElementListener(new EndElementListener() {

			public void end() {

			}

		});
	}

	/**
	 * Always reports the feed as imported without error
	 * 
	 * @return always true
	 */
	public boolean completedWithoutError() {
		return true;
	}

	/**
	 * Will halt a feed mid importation. - close the inputstream to stop feed
	 * reading
	 */
	public void haltFeed() {

		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			Log.e(APP_NAME, "error trying to close xml stream", e);
		}
	}

	/**
	 * Same duplicate check as NPFeedParser: the files are refreshed only for a new story or a
	 * newer publish date, and failures are logged and swallowed.
	 */
	private void persistStory() {

		try {
			StoryDao dao = NPApplicationController
					.getInstance().getCurrentDbActivity().getHelper()
					.getStoryDao();
			if (dao != null) {
				// Try to see if dupe story exists
				Story currentStoryInDb = dao.getStoryWithGuid(currentStory
						.getGuid());
				currentStory.setFilesNeedRefresh(currentStoryInDb == null
						|| currentStoryInDb.getPublishDate() < currentStory
								.getPublishDate());
				// Try to save story in database
				currentStory = dao.updateOrCreateFromRssItem(currentStory);
			}
		} catch (java.sql.SQLException sqle) {
			Log.e(NPFeedParser.class.toString()
					+ " Story End Element XML parsed",
					"java.SQL Error retrieving story dao", sqle);
		} catch (Exception e) {
			Log.e(NPFeedParser.class.toString()
					+ " Story End Element XML parsed",
					"Non - java.SQL Error retrieving story dao", e);
		}
	}

}
