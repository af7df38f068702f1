/*
 * Stores Story rows keyed by guid through ORMLite, merges RSS feed items into them, and serves
 * stories by category, saved state, age and offline search. updateOrCreateFromRss writes the
 * categories and then the feed stories inside one transaction. It hands each story to
 * updateOrCreateFromRssItem, which creates unknown stories or copies feed fields onto the stored
 * one, flags file refresh, settles category moves and frees a promoted rank that is already taken.
 * Saved means savedDate above 0, and session checks compare mostRecentFeedPresence with the
 * sessionStart user default. Offline search scans the titles of saved stories and their story.html
 * files on disk.
 */
package com.bradania.daoImpl;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.bradania.busObj.Category;
import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;
import com.bradania.dao.CategoryDao;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.UserDefaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public class StoryDaoImpl extends BaseDaoImpl<Story, String> implements StoryDao {

	public StoryDaoImpl(Class<Story> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public StoryDaoImpl(ConnectionSource connectionSource,
			Class<Story> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public StoryDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<Story> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public StoryDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Story.class);
	}	
	
	public void insertIfNew(Story story) {
		try {
			// Known guids are skipped; this never updates an existing row.
			Story retrievedStory = queryForId(story.getGuid());

			if (retrievedStory == null) {
				create(story);
			}
		} catch (SQLException sqle) {
			Log.e(getClass().toString() + " insertIfNew", "java.SQL Error inserting story)", sqle);
		} catch (Exception ex) {
			Log.e(getClass().toString() + " insertIfNew", "Non - java.SQL Error inserting story", ex);
		}
	}
	
	public Story updateOrCreateFromRssItem(Story item) {
		UserDefaults defs = UserDefaults.getUserDefaults();
		Story story = null;
		try {
			
			// Without an item guid the lookup is skipped and the item is created as a new row.
			if (item != null && item.getGuid() != null)
				story = getStoryWithGuid(item.getGuid());

			if (story == null) {
				int numRows = create(item);
				// Only a single written row makes item the result. Otherwise story stays null, the
				// setters below throw, the generic catch logs the error and null is returned.
				if (numRows == 1) {
					Log.i(getClass().toString() + "insertIfNew", "Successfully created story: " + item.getGuid() + " " + item.getTitle());
					story = item;
				}
			} else {
				// Files live in a folder derived from the guid. Besides the three listed cases, a
				// feed publish date of 0 also forces a refresh, and every refresh case sets both
				// the files flag and the thumbnail flag.
				String path = FileManagerUtility.createPathFromGuid(story.getGuid());
				String storyPath = path+"/story.html";
				String imagePath = path+"/big.jpg";
				String thumbnailPath = path+"/thumbnail.jpg";
				// Check whether story on file system needs to be refreshed
				// Story needs to be refreshed if...
				// 1) story has a new publish date or 2) story can't be found on file system or 3) story has a thumbnail in db that can't be found on file system
				if ((item.getPublishDate() == 0) || 
						(story.getPublishDate() != item.getPublishDate() ||
						FileManagerUtility.fileExistsAtPath(storyPath) == false ||
						((story.getThumbnailLink() != null && story.getThumbnailLink().length() > 0 && 
						FileManagerUtility.fileExistsAtPath(imagePath) == false)) ||
						(story.getThumbnailLink() != null && story.getThumbnailLink().length() > 0 &&
						FileManagerUtility.fileExistsAtPath(thumbnailPath) == false))) {
						
					story.setFilesNeedRefresh(true);
					story.setThumbnailNeedsRefresh(true);
					
				}
					
				// Takes care of a story changing categories with regards to mostRecentFeedPresence
				if (!story.getParentCategory().equals(item.getParentCategory())) {

					// sessionStart marks the current session. With sessionStart 1000, a story last
					// seen at 900 moves to the new category. A story already seen at 1000 keeps
					// its category, and the feed item is removed from the new category's in-memory
					// list.
					if (story.getMostRecentFeedPresence() != defs.getLong("sessionStart", 0)) {
						story.setParentCategory(item.getParentCategory());
					}
					else {
						// story already appeared in this session under another category, so drop the duplicate
						int location = item.getParentCategory().getStories().indexOf(item);
						item.getParentCategory().getStories().remove(location);
					}
				}
			}

			// updates in memory story with data from the rss item
			// item and story should have the same guid, so you can get away with this
			story.setMostRecentFeedPresence(defs.getLong("sessionStart", 0));
			story.setNewPublishDate(item.getPublishDate());
			// A stored summary wins; the feed summary is copied only when the stored one is null
			// or empty.
			if (story.getSummary() == null || story.getSummary().equals(""))
				story.setSummary(item.getSummary());
			story.setTitle(item.getTitle());
			story.setLink(item.getLink());
			story.setSourceLink(item.getSourceLink());
			story.setThumbnailLink(item.getThumbnailLink());
			story.setPromotedRank(item.getPromotedRank());
			
			
			// Whichever story held the same promoted rank is reset to -1. If the query returns
			// this very story (its rank unchanged), update(story) below runs last and writes the
			// rank back.
			if (story.isPromoted()) {
				// if story is newly promoted then promotedRanks will have to be manually shifted
				Story previouslyPromotedStory = getStoryWithPromotedRank(story.getPromotedRank());
				if (previouslyPromotedStory != null) {
					previouslyPromotedStory.setPromotedRank(-1);
					update(previouslyPromotedStory);
				}
			}
			
			// Errors are logged, not thrown, so the caller gets the story even when this write
			// failed.
			update(story);
			
		} catch (SQLException sqle) {
			Log.e(getClass().toString() + " insertIfNew","java.SQL Error inserting story)",sqle);
		} catch (Exception ex) {
			Log.e(getClass().toString() + " insertIfNew","Non - java.SQL Error inserting story",ex);
		}
		return story;
	}
	
	/**
	 * Returns the first row whose promotedRank equals rank, or null when there is none or the
	 * query fails.
	 */
	private Story getStoryWithPromotedRank(int rank) {
		Story promotedStory = null;
		
		try {
        	QueryBuilder<Story, String> qb = queryBuilder();
        	Where<Story, String> whereClause = qb.where();
        	whereClause.eq("promotedRank", rank);  		
        	PreparedQuery<Story> preparedQuery = qb.prepare();
        	promotedStory = queryForFirst(preparedQuery);
        	
		} catch (SQLException sqle) {
			Log.e(getClass().toString() + "getStoryWithPromotedRank","SQL Error retrieving promoted story with rank " + rank, sqle);
		}
		
		return promotedStory;
	}
	
	public void updateOrCreateFromRss(final Collection<Story> stories, final List<Category> cats) {
		ConnectionSource cs = NPApplicationController.getInstance().getCurrentDbActivity().getConnectionSource();
		
		TransactionManager tm = new TransactionManager(cs);
		
		try {
			// Category and story writes commit together. The helpers log their own errors, so only
			// exceptions that escape call, such as one from getCategoryDao, roll the transaction
			// back.
			tm.callInTransaction(new Callable<Void>() {
				public Void call() throws Exception {
						// create categories
						CategoryDao catDao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getCategoryDao();
						// Categories are written before the stories that refer to them.
						for (Category c : cats) {
							catDao.insertIfNew(c);
						}
						
						// create stories
						for (Story s : stories) {
							Story currentStoryInDb = getStoryWithGuid(s.getGuid());
							// True when the story is new or the feed copy is newer, such as stored
							// 100 and feed 200. Equal dates give false, though
							// updateOrCreateFromRssItem may still set the flag.
							s.setFilesNeedRefresh(currentStoryInDb == null || currentStoryInDb.getPublishDate() < s.getPublishDate());
							s = updateOrCreateFromRssItem(s);
							updateOrCreateFromRssItem(s);
						}
						
						return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Story getStoryWithGuid(String guid) {
		Story retrievedStory = null;
		try {
            // The guid is the primary key; the result is null on a miss or a failed query.
            retrievedStory = queryForId(guid);
            
    	} catch (SQLException sqle) {
    		Log.e(getClass().toString() + " - getStoryWithGuid","SQL Error retrieving story",sqle);
    	}
    	return retrievedStory;
	}
	
	public List<Story> getStoriesInCategory(Category category) {
    	List<Story> stories = new ArrayList<Story>();
	    try
	    {
	        QueryBuilder<Story, String> qb = queryBuilder();
	        Where<Story, String> whereClause = qb.where();
	        // parentCategory_id holds the category title. The newest publishDate comes first,
	        // which fixes the indexes ViewStoryDotsController computes from db lists.
	        whereClause.eq("parentCategory_id", category.getTitle());  
	        qb.orderBy("publishDate", false);
	        PreparedQuery<Story> preparedQuery = qb.prepare();
	        stories = query(preparedQuery);
	    }
	    catch (SQLException sqle)
	    {
	        Log.e(getClass().toString() + " - getStoriesInCategory","SQL Error retrieving stories",sqle);
	    }
	    return stories;
	}
	
	public List<Story> getSavedStories(){
		Where<Story, String> whereClause = queryBuilder().where();
		try {
			// A story counts as saved when savedDate is above 0. If building the condition fails,
			// the unfinished where clause is still run.
			whereClause.gt("savedDate", 0);
		} catch (SQLException e) {
			Log.e(getClass().toString() + " - getSavedStories","SQL Error creating where", e);
		}
		return getStoriesWithPredicate(whereClause);
	}
	
	public List<Story> getUnsavedAndUncurrentStories() {
		Where<Story, String> whereClause = queryBuilder().where();
		try {
			// Unsaved stories last seen before the current session started.
			whereClause.lt("mostRecentFeedPresence", UserDefaults.getUserDefaults().getLong("sessionStart", 0)).and().eq("savedDate", 0);
		} catch (SQLException e) {
			Log.e(getClass().toString() + " - getUnsavedAndUncurrentStories","SQL Error creating where", e);
		}
		return getStoriesWithPredicate(whereClause);
	}
	
	public List<Story> getAll() {
    	List<Story> stories = new ArrayList<Story>();
	    try {
	    	stories = queryForAll();
	    } catch (SQLException sqle) {
	        Log.e(getClass().toString() + " - getAll","SQL Error retrieving stories",sqle);
	    }
	    return stories;
	}
	
	/**
	 * The predicate is set on a fresh builder; an empty list comes back on failure.
	 */
	private List<Story> getStoriesWithPredicate(Where<Story, String> predicate) {
	    List<Story> stories = new ArrayList<Story>();
	    try
	    {
	        QueryBuilder<Story, String> qb = queryBuilder();
	        qb.setWhere(predicate);
	        PreparedQuery<Story> preparedQuery = qb.prepare();
	        stories = query(preparedQuery);
	    }
	    catch (SQLException sqle)
	    {
	        Log.e(getClass().toString() + " - getStoriesWithPredicate","SQL Error retrieving stories",sqle);
	    }
	    return stories;
	}
	
	/**
	 * Only saved stories are searched, and one matching term in the title or in the story body is
	 * enough.
	 */
	public List<Story> offlineSearchForStories(List<String> search) {
		List<Story> result = new ArrayList<Story>();
		List<Story> stories = getSavedStories();
		for (Story s : stories) {
			if (titleContains(s, search) || htmlContains(s, search)) {
				result.add(s);
			}
		}
		return result;
	}
	
	private boolean titleContains(Story s, List<String> search) {
		String title = s.getTitle();
		// Stops at the first term the title contains; i below search.size() means a hit. Title
		// matching is case sensitive, so the term snow misses the title Snow day, while the body
		// search would match it.
		int i;
		for (i = 0; i < search.size(); i++) {
			if (title.contains(search.get(i))) {
				break;
			}
		}
		Log.v("BradaNia", "StoryDao just ran a title search and result is " + (i != search.size()));
		return i != search.size();
	}
	
	private boolean htmlContains(Story s, List<String> search) {
		boolean result = false;
		
		String storyPath = FileManagerUtility.createPathFromGuid(s.getGuid()) + "/" + "story.html";
		File file = new File(storyPath);
		
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// Reads line by line until a term is found or the file ends. A missing file raises an
			// IOException, which is logged, and the result is false.
			while (!result) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				int i;
				for (i = 0; i < search.size(); i++) {
					// Pattern.quote makes each term literal, so c++ matches only that text, and
					// CASE_INSENSITIVE ignores case.
					if (Pattern.compile(Pattern.quote(search.get(i)), Pattern.CASE_INSENSITIVE).matcher(line).find()) {
						break;
					}
				}
				if (i != search.size()) {
					result = true;
					continue;
				} else
					result = false;
			}
		} catch (IOException e) {
			Log.e("BradaNia", "StoryDaoImpl failed to load story from file system", e);
		}

		Log.v("BradaNia", "StoryDao just ran a body search and result is " + result);	
	
		return result;
	}
	
	@Override
	public void initialize() {
		try {
			// A failed check is logged and swallowed, so SqliteHelper still caches this DAO.
			super.initialize();
		} catch (SQLException e) {
			Log.e("BradaNia", "error initializing story dao", e);
		}
	}
	
	@Override
	public void setConnectionSource(ConnectionSource cs) {
		super.setConnectionSource(cs);
	}
}
