/*
 * Downloads an RSS document from one URL on a background thread and builds a Category for each
 * channel and a Story for each item through android.sax listeners. The channel and item listeners
 * share currentCategory and currentStory: child-element listeners fill them in as end tags arrive,
 * and the end listeners register, persist and announce them. Announcements go through
 * publishProgress to onProgressUpdate, which grows the list adapter on the UI thread. Any
 * connection or parse exception is kept in error and reported through the callback by
 * onPostExecute. The reader is closed in haltFeed after every parse and again on cancel.
 */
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

import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.busObj.StoryManager;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.command.DownloadAssetsCommand;
import com.bradania.dao.CategoryDao;
import com.bradania.dao.SqliteHelper;
import com.bradania.dao.StoryDao;
import com.bradania.listviews.MainListView;
import com.bradania.utilities.UserDefaults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parameters are unused (Void), progress payloads are an Object array whose first entry is a Type,
 * and there is no result.
 */
public class NPFeedParser extends AsyncTask<Void, Object, Void> {

	/**
	 * Tags the first progress argument. NEW_STORY and NEW_PROMOTED_STORY carry a guid.
	 * NEW_CATEGORY carries either a display title string or a Category object.
	 */
	public static enum Type {
		NEW_CATEGORY, NEW_STORY, NEW_PROMOTED_STORY
	}

	private static final String APP_NAME = "BradaNia";
	/**
	 * Listeners hang only beneath an rss root, so channel and item elements are matched as
	 * rss/channel and rss/channel/item.
	 */
	private static final String ROOT_ELEMENT = "rss";

	/* The feed to parse */
	private final URL feedUrl;

	/* Receives progress, completion and failure notifications */
	private FeedParserCallbackDelegate callback;

	/* The adapter that will be updated as the feed is being parsed */
	private MainListView listAdapter;

	/* Keeps track of any errors that might have occurred */
	private Exception error;

	/* Values to be set during element parsing */
	private List<Category> categories; // temp storage for categories when
										// parsing

	private Story currentStory;

	/**
	 * Set at each channel start and read by the item start listener. Every item therefore takes
	 * the channel it sits in as its parent, because an item element is only matched inside a
	 * channel.
	 */
	private Category currentCategory;

	/* Keeps handle to the reader the feed is parsed from */
	private InputStreamReader reader;

	/**
	 * A malformed URL is rethrown unchecked, so a bad address fails while the task is being built
	 * rather than in the background.
	 */
	public NPFeedParser(String feedUrl, MainListView listAdapter,
			SqliteHelper dbHelper, Resources res, FeedParserCallbackDelegate cb) {

		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		this.listAdapter = listAdapter;
		this.callback = cb;
		currentCategory = null;
		error = null;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Rebuilt on each run, so getCategoryList reflects only the latest parse. The capacity of
		// 10 is only an initial size.
		categories = new ArrayList<Category>(10);

		// The element tree and its listeners must be complete before getContentHandler is passed
		// to Xml.parse.
		RootElement root = new RootElement(ROOT_ELEMENT);
		Element currentChannel = root.getChild("channel");
		Element currentItem = currentChannel.getChild("item");

		assignCategoryParserListeners(currentChannel);
		assignStoryParserListeners(currentItem);

		// Parse the XML
		try {

			Log.v(APP_NAME, "NPFeedParser connecting to:  "
					+ this.feedUrl.toString());
			reader = new InputStreamReader(getInputStream(), "UTF-8");
			// The buffer holds 71680 chars, which is 70 × 1024.
			BufferedReader bReader = new BufferedReader(reader, 71680);

			// Runs every listener synchronously on this background thread. The publishProgress
			// calls made inside them queue UI work without waiting for it.
			Xml.parse(bReader, root.getContentHandler());

		} catch (Exception e) {
			// Some exceptions carry no message, so the class name is logged in its place.
			if (e.getMessage() != null) {
				Log.e("RSS Error", e.getMessage());
			} else {
				Log.e("RSS Error", e.getClass().toString());
			}
			// Read later by onPostExecute to choose between the failure and finish callbacks.
			error = e;
		} finally {
			// Closes the reader on success and on failure alike. When the connection itself
			// failed, reader is still null and haltFeed skips the close.
			haltFeed();
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Object... progress) {
		// Updates that arrive after cancellation are dropped, so the adapter is not touched.
		if (!isCancelled()) {
			Type progressType = (Type) progress[0];
			CategoryManager catMan = CategoryManager.getInstance();

			if (progressType == NPFeedParser.Type.NEW_CATEGORY) {
				// progress[1] is the display title sent from the channel end listener, or the
				// Category itself from the search_results title listener, sent before the channel
				// end registers it.
				Category newCat = progress[1] instanceof Category ? (Category) progress[1]
						: catMan.createCategory((String) progress[1]);
				listAdapter.addSection(newCat.getDisplayTitle(),
						newCat.getStories(), NPApplicationController
								.getInstance().getCurrentDbActivity()
								.getResources());
				listAdapter.notifyDataSetChanged();
				callback.feedUpdate();
			} else if (progressType == NPFeedParser.Type.NEW_STORY) {
				// Individual stories don't refresh the list
			} else if (progressType == NPFeedParser.Type.NEW_PROMOTED_STORY) {
				// Index 0 keeps the promoted stories section at the top of the list, above the
				// category sections.
				listAdapter.insertSection(catMan.getPromotedStories()
						.getDisplayTitle(), catMan.getPromotedStories()
						.getStories(), NPApplicationController.getInstance()
						.getCurrentDbActivity().getResources(), 0);
			}
		}
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);

		// As a standard AsyncTask callback, this runs on the UI thread and only when the task was
		// not cancelled.
		if (this.error != null) {
			callback.feedParserDidFail(this.error);
		} else {
			callback.feedParserDidFinish();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Closes the feed reader so reading from the feed stops. Closing an already closed reader
		// has no effect under the Closeable contract.
		haltFeed();
	}

	private InputStream getInputStream() throws IOException {
		return feedUrl.openConnection().getInputStream();
	}

	/**
	 * isCancelled is checked once, while listeners are being attached. A task cancelled before
	 * doInBackground gets no item listeners.
	 */
	public void assignStoryParserListeners(Element item) {

		if (!isCancelled()) {
			item.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A fresh Story is made at each item start, so values from the previous item
					// never carry over. If the sessionStart preference is missing, it falls back
					// to 0.
					currentStory = new Story();
					currentStory.setParentCategory(currentCategory);
					currentStory.setMostRecentFeedPresence(UserDefaults
							.getUserDefaults().getLong("sessionStart", 0L));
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

						// The story is registered globally before it goes either to the promoted
						// list or to its parent category.
						StoryManager.getInstance().addStory(currentStory);

						Type type;
						if (currentStory.isPromoted()) {
							CategoryManager.getInstance()
									.addPromotedStory(currentStory);
							type = Type.NEW_PROMOTED_STORY;
						} else {
							currentStory.getParentCategory().addStory(
									currentStory);
							type = Type.NEW_STORY;
						}

						// persistStory may replace currentStory with the object the DAO returns,
						// so the guid published next comes from that object.
						persistStory();

						// NEW_STORY produces no list refresh in onProgressUpdate;
						// NEW_PROMOTED_STORY inserts a section.
						publishProgress(type, currentStory.getGuid());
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

			item.getChild("promoted").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {

							// Falls back to -1 when the body is not an integer. For example, "3"
							// gives rank 3 and "x" gives -1.
							int promotedRank = -1;

							try {
								promotedRank = Integer.parseInt(body);
							} catch (NumberFormatException nfe) {
								Log.e(APP_NAME, "Error parsing promoted status",
										nfe);
							}
							Log.v(APP_NAME,
									"NPFeedParser found a promoted story with rank "
											+ promotedRank);
							currentStory.setPromotedRank(promotedRank);
						}
					});
		}
	}

	public void assignCategoryParserListeners(Element currentChannel) {

		if (!isCancelled()) {
			currentChannel.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					currentCategory = new Category();
					// Keeps the channels in document order for getCategoryList.
					categories.add(currentCategory);
				}
			});

			currentChannel.setEndElementListener(new EndElementListener() {

				public void end() {

					// The channel's items have already ended by this point, so its stories were
					// attached to the category before the category is registered and persisted.
					CategoryManager.getInstance().addCategory(currentCategory);
					persistCategory();

					// The asset download is started from the category description once the whole
					// channel has been read.
					DownloadAssetsCommand downloadTask = new DownloadAssetsCommand(
							currentCategory.getDescription());

					downloadTask.execute();

					// Sends the display title; onProgressUpdate turns it into a Category through
					// createCategory before adding a section.
					publishProgress(Type.NEW_CATEGORY,
							currentCategory.getDisplayTitle());
				}

			});

			currentChannel.getChild("title").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setTitle(body);

							// create the search results category in realtime
							if (body.equals("search_results")) {
								// Sends the Category object itself, so the search results section
								// appears as soon as the title is read, before any of its items
								// finish.
								publishProgress(Type.NEW_CATEGORY,
										currentCategory);
							}
						}
					});

			currentChannel.getChild("description").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setDescription(body);
						}
					});

			currentChannel.getChild("lastBuildDate").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setLastBuildDate(body);
						}
					});

			currentChannel.getChild("link").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							// A blank or whitespace-only link is ignored, so any earlier value
							// stays.
							if (body.trim().length() > 0) {
								currentCategory.setLink(body);
							}
						}
					});

			currentChannel.getChild("categoryImage").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							// For example, "sports:2" stores "sports". A body with no colon is
							// kept whole.
							currentCategory.setCatImage(body.split(":")[0]); // keep
																				// only
																				// the
																				// part
																				// before
																				// the
																				// first
																				// colon
						}
					});

			currentChannel.getChild("bgColor").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setBgColor(body);
						}
					});

			currentChannel.getChild("adUnit2").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setAdUnit2(body);
						}
					});

			currentChannel.getChild("adUnit3").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setAdUnit3(body);
						}
					});

			currentChannel.getChild("ck").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setCk(body);
						}
					});

			currentChannel.getChild("sck").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setSck(body);
						}
					});

			currentChannel.getChild("imp").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setImp(body);
						}
					});

			currentChannel.getChild("cnt").setEndTextElementListener(
					new EndTextElementListener() {
						public void end(String body) {
							currentCategory.setCnt(body);
						}
					});
		}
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
	 * returns a list of categories found in the previous import
	 * 
	 * @return list of categories parsed from RSS
	 */
	public List<Category> getCategoryList() {
		// Stays null until doInBackground has started.
		return this.categories;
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
	 * persists the current category if it is new
	 */
	private void persistCategory() {

		// Any failure is logged rather than thrown, so parsing goes on without the category being
		// stored. The DAO is reached through the current DB activity.
		try {
			CategoryDao dao = NPApplicationController
					.getInstance().getCurrentDbActivity().getHelper()
					.getCategoryDao();
			if (dao != null) {
				// insertIfNew leaves an existing stored category alone.
				dao.insertIfNew(this.currentCategory);
			}
		} catch (java.sql.SQLException sqle) {
			Log.e(NPFeedParser.class.toString() + " Category Link XML parsed",
					"java.SQL Error retrieving category dao", sqle);
		} catch (Exception e) {
			Log.e(NPFeedParser.class.toString() + " Category Link XML parsed",
					"Non - java.SQL Error retrieving category dao", e);
		}
	}

	private void persistStory() {

		try {
			StoryDao dao = NPApplicationController
					.getInstance().getCurrentDbActivity().getHelper()
					.getStoryDao();
			if (dao != null) {
				// Try to see if dupe story exists
				Story currentStoryInDb = dao.getStoryWithGuid(currentStory
						.getGuid());
				// Files are flagged for refresh when no stored story has this guid, or when the
				// stored one is older. For example, stored 100 and parsed 200 gives true, while
				// equal dates give false.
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

	/**
	 * Saves every story and category held by the managers in one call. Unlike the per-item
	 * methods, only SQLException is caught here.
	 */
	private void persistAll() {

		List<Category> cats = CategoryManager.getInstance().getCategories();
		Collection<Story> stories = StoryManager.getInstance().getStories();

		try {
			StoryDao dao = NPApplicationController
					.getInstance().getCurrentDbActivity().getHelper()
					.getStoryDao();
			if (dao != null) {
				// try to update the database
				dao.updateOrCreateFromRss(stories, cats);
			}
		} catch (java.sql.SQLException e) {
			Log.e(APP_NAME, "error while persisting to db", e);
		}
	}
}
