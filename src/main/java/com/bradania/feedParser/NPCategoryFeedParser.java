/*
 * Parses an RSS feed on a background thread into Category objects, one per channel element.
 * doInBackground wires SAX listeners onto the rss/channel path and streams the response through
 * them. The listeners share currentCategory, which each channel start replaces and each child's
 * text end fills in. Each finished channel is registered with the CategoryManager singleton and
 * reported as progress. After parsing, the delegate gets either a failure carrying the caught
 * exception or a finish notice.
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
import com.bradania.dao.SqliteHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class NPCategoryFeedParser extends AsyncTask<Void, Object, Void> {
	private static final String ROOT_ELEMENT = "rss";
	private static final String APP_NAME = "BradaNia";

	/**
	 * Parsed once in the constructor; a malformed address throws a RuntimeException there, so the
	 * parser is never built with a bad URL.
	 */
	private final URL feedUrl;

	private FeedParserCallbackDelegate callback;

	/**
	 * Kept as a field so haltFeed can close it from onCancelled as well as from the finally block.
	 */
	private InputStreamReader reader;
	/**
	 * Replaced at each channel start, before any of that channel's child text arrives.
	 */
	private Category currentCategory;
	/**
	 * Created anew in each doInBackground run, so getCategoryList returns null before the task has
	 * started.
	 */
	private List<Category> categories;
	/**
	 * Set only by the catch in doInBackground; onPostExecute uses it to choose between the fail
	 * and finish calls.
	 */
	private Exception error;

	public NPCategoryFeedParser(String aFeedUrl, SqliteHelper dbHelper,
			Resources res, FeedParserCallbackDelegate aCallback) {
		try {
			this.feedUrl = new URL(aFeedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		callback = aCallback;
		currentCategory = null;
		error = null;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// initialize the parser
		categories = new ArrayList<Category>(10);

		RootElement root = new RootElement(ROOT_ELEMENT);
		Element currentChannel = root.getChild("channel");

		assignCategoryParserListeners(currentChannel);

		try {
			Log.v(APP_NAME, "NPFeedParser connecting to:  "
					+ feedUrl.toString());

			// The stream is decoded as UTF-8 whatever charset the server declares.
			reader = new InputStreamReader(this.getInputStream(), "UTF-8");

			// 70 * 1024 gives a buffer of 71680 characters.
			BufferedReader bReader = new BufferedReader(reader, 70 * 1024);

			Xml.parse(bReader, root.getContentHandler());

		} catch (Exception e) {
			// Some exceptions carry no message, so their class name is logged instead.
			if (e.getMessage() != null)
				Log.e("RSS Error", e.getMessage());
			else {
				Log.e("RSS Error", e.getClass().toString());
			}

			error = e;
		} finally {
			// Runs after both success and failure, so the reader is closed once parsing ends.
			haltFeed();
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Object... values) {

		// The values passed to publishProgress are not forwarded; the delegate learns only that
		// another category has finished.
		callback.feedUpdate();

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Runs on the main thread after doInBackground, and exactly one of the two delegate calls
		// is made.
		if (error != null)
			callback.feedParserDidFail(error);
		else
			callback.feedParserDidFinish();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		this.haltFeed();
	}

	/**
	 * Tags sent as the first progress value; in this class only NEW_CATEGORY is published.
	 */
	public enum Type {
		NEW_CATEGORY, NEW_STORY, NEW_PROMOTED_STORY
	}

	private InputStream getInputStream() throws IOException {

		return feedUrl.openConnection().getInputStream();
	}

	/**
	 * Binds handlers to the channel element and to its direct child tags, and each child handler
	 * writes its text into currentCategory.
	 */
	public void assignCategoryParserListeners(Element currentChannel) {

		// new category created
		currentChannel.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// prepare our category for content assignment
				currentCategory = new Category();
				categories.add(currentCategory);
			}
		});

		// done with the contents of the category
		currentChannel.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The category is registered before progress is published, so it is already in the
				// manager when the delegate is notified.
				CategoryManager.getInstance().addCategory(currentCategory);

				NPCategoryFeedParser.this.publishProgress(Type.NEW_CATEGORY,
						currentCategory.getDisplayTitle());

			}
		});

		currentChannel.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setTitle(body);
					}
				});

		currentChannel.getChild("description").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setDescription(body);
					}
				});

		currentChannel.getChild("lastBuildDate").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setLastBuildDate(body);
					}
				});

		currentChannel.getChild("link").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Whitespace-only link text is skipped, and any other text is stored
						// untrimmed.
						if (body.trim().length() > 0)
							currentCategory.setLink(body);
					}
				});

		currentChannel.getChild("categoryImage").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Only the part before the first colon is kept: "abc:def" becomes "abc",
						// and text with no colon is kept whole.
						currentCategory.setCatImage(body.split(":")[0]);
					}
				});
		currentChannel.getChild("bgColor").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setBgColor(body);
					}
				});
		currentChannel.getChild("adUnit2").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setAdUnit2(body);
					}
				});
		currentChannel.getChild("adUnit3").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setAdUnit3(body);
					}
				});
		currentChannel.getChild("ck").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setCk(body);
					}
				});
		currentChannel.getChild("sck").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setSck(body);
					}
				});
		currentChannel.getChild("imp").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setImp(body);
					}
				});
		currentChannel.getChild("cnt").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentCategory.setCnt(body);
					}
				});
	}

	// vanilla accessors

	public boolean completedWithoutError() {
		return true;
	}

	public List<Category> getCategoryList() {
		return categories;
	}

	/**
	 * Closes the reader if one was opened; a close failure is logged, not thrown.
	 */
	public void haltFeed() {

		try {

			if (reader != null)
				reader.close();

		} catch (IOException e) {
			Log.e(APP_NAME, "error trying to close xml stream", e);
		}
	}

}
