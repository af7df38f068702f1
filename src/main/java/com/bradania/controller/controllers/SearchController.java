/*
 * Handles search events in two ways, through the ConnectionAwareController split. Online,
 * getSearchResult prepares the search view and starts a feed parser against the server search URL.
 * Offline, the query is split into words, matched against stories saved in the database, and the
 * results are shown with an alert. The static lastItemSearched is shared by both paths and keeps
 * an online query from repeating.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.SearchEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.SqliteHelper;
import com.bradania.dao.StoryDao;
import com.bradania.feedParser.NPSearchFeedParser;
import com.bradania.view.NpViewManager;
import com.bradania.webviews.SearchView;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class SearchController extends ConnectionAwareController{

	/**
	 * Holds only SearchEvent, added in the constructor.
	 */
	private Set<Class<?>> events = new HashSet<Class<?>>();	
	// The last query that was searched for
	public static String lastItemSearched = "";

	public SearchController(){
		events.add(SearchEvent.class);
	}

	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		SearchEvent searchEvent = (SearchEvent) ambiguousEvent;
		String inputText = searchEvent.getQuery();

		// Skips null or empty queries and a repeat of the last query, ignoring case. For example,
		// "Cats" after "cats" is dropped.
		if(inputText != null && !inputText.equals("") && !lastItemSearched.equalsIgnoreCase(inputText)){
			Context con = appCont.getCurrentViewActivity();
			SearchView currentSearchView = NpViewManager.getInstance().getSearchView();

			getSearchResult(con, currentSearchView, inputText);
		}
	}

	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
		Context con = appCont.getCurrentViewActivity();
		SearchView currentSearchView = NpViewManager.getInstance().getSearchView();
		currentSearchView.clearResults();
		// Each whitespace-separated word becomes a separate search term for the database query.
		List<String> inputTextArray = getSearchList((SearchEvent)ambiguousEvent);
		List<Story> stories = new ArrayList<Story>();
		try {
			StoryDao dao = appCont.getCurrentDbActivity().getHelper().getStoryDao();
			// If the DAO is null or the query throws, stories stays empty and an empty "Search
			// Results" section is still shown.
			if(dao != null ) 
				stories = dao.offlineSearchForStories(inputTextArray);
		} catch (SQLException e) {
			Log.e("BradaNia", "SearchController error while performing not connected search", e);
		}
		currentSearchView.getSearchStoriesList().addSection("Search Results", stories, con.getResources());
		currentSearchView.getSearchStoriesList().notifyDataSetChanged();
		currentSearchView.showSearchResults();		

		// The alert is shown after the offline results, so the user sees the saved-story matches
		// under it.
		displayNotConnectedMessage();
	}
	
	private List<String> getSearchList(SearchEvent ambiguousEvent){
		List<String> result = new ArrayList<String>();
		// The StringTokenizer default delimiters are space, tab, newline, carriage return and form
		// feed. So "red  car" yields ["red", "car"], and a blank query yields an empty list.
		StringTokenizer tokenizer = new StringTokenizer(ambiguousEvent.getQuery());
		while(tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken());
		return result;
	}

	private void displayNotConnectedMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appCont.getCurrentViewActivity());
		builder.setTitle("Problem getting search results").setMessage("The internet connection appears to be offline.\nOnly articles saved on the device were searched.")
		.setCancelable(true)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void getSearchResult(Context con, SearchView currentSearchView, String query){

		//1. clear and load search results section
		currentSearchView.hideDefaultText();
		currentSearchView.showBusyAlert(con);
		
		// The query is recorded before the parser starts, so the same query sent again while
		// results load is dropped by the check in connectedProcess.
		lastItemSearched = query;
		
		currentSearchView.clearResults();
		currentSearchView.hideKeyboard(con);

		// set up SearchFeedParser and start feedParsing
		OrmLiteBaseActivity<SqliteHelper> dbAct = appCont.getCurrentDbActivity();
		// The single-argument URLEncoder.encode uses the platform default charset and form
		// encoding. For example, "a b" becomes "a+b".
		String encodedString = URLEncoder.encode(query);
		final NPSearchFeedParser parser = new NPSearchFeedParser("http://" + Constants.BASE_DOMAIN
				+ "/apps/np.weml/stories/search?q=" + encodedString,
				currentSearchView.getSearchStoriesList(),
				dbAct.getHelper(), dbAct.getResources(), currentSearchView);
		parser.execute();

		// This call comes right after execute, so the results view is shown without this method
		// waiting on the parser.
		currentSearchView.showSearchResults();
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
