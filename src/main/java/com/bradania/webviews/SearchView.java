/*
 * Runs the search screen: the search button and the keyboard action both read the trimmed input
 * and signal a SearchEvent to NPApplicationController, and the close button hides the keyboard
 * before signalling SearchXButtonSelectedEvent. Results are shown in a MainListView whose rows
 * come from SearchResultsAdapter. As a FeedParserCallbackDelegate it treats the parser's finish or
 * failure as the cue to dismiss the busy dialog opened by showBusyAlert.
 */
package com.bradania.webviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.R;
import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.SearchEvent;
import com.bradania.feedParser.FeedParserCallbackDelegate;
import com.bradania.listViewAdapters.SearchResultsAdapter;
import com.bradania.listviews.MainListView;
import com.bradania.view.UIEvents.SearchXButtonSelectedEvent;

import java.util.List;

/**
 * The search screen: an input with search and close buttons, a hint shown before the first
 * search, and the results list. It follows its search feed parser to hide the busy alert.
 */
public class SearchView implements FeedParserCallbackDelegate {

	private EditText searchInput;
	private TextView defaultText;
	private MainListView searchStoriesList;
	private ProgressDialog busyAlert;

	public SearchView(View layout, LayoutInflater inflater) {
		searchInput = (EditText) layout.findViewById(R.id.searchInput);
		defaultText = (TextView) layout.findViewById(R.id.default_serach_text);
		// Built with false, unlike the main list, and the newAdapter hook swaps in
		// SearchResultsAdapter for the rows.
		searchStoriesList = new MainListView((ListView) layout.findViewById(R.id.searchStoriesList), inflater, false) {
			@Override
			protected BaseAdapter newAdapter(List<Story> stories, Resources res) {
				return new SearchResultsAdapter(stories, res, this);
			}
		};

		layout.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Every editor action, including a plain Enter key event, starts a search; returning
			// true consumes it.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		// Makes the soft keyboard show a search key, whose action reaches the listener above.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		layout.findViewById(R.id.close_search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(v.getContext());
				NPApplicationController.getInstance().signal(new SearchXButtonSelectedEvent());
			}
		});
	}

	public void search() {
		// Trimmed, so "  news " is sent as "news"; input made only of spaces is still signalled,
		// as an empty string.
		NPApplicationController.getInstance().signal(new SearchEvent(searchInput.getText().toString().trim()));
	}

	public MainListView getSearchStoriesList() {
		return searchStoriesList;
	}

	public void clearResults() {
		// Clears the results held by NPSearchManager as well as the rows on screen.
		NPSearchManager.getInstance().clearResults();
		searchStoriesList.removeAllData();
	}

	public void showSearchResults() {
		searchStoriesList.getListView().setVisibility(View.VISIBLE);
	}

	public void hideDefaultText() {
		defaultText.setVisibility(View.GONE);
	}

	public void setSearchInputText(String text) {
		searchInput.setText(text);
	}

	public void showBusyAlert(Context con) {
		// Dismisses any dialog still open, so two searches in a row never stack dialogs.
		hideBusyAlert();
		// Indeterminate and cancelable, so the user can back out of it before the parser answers.
		busyAlert = ProgressDialog.show(con, "", "Searching...", true, true);
	}

	private void hideBusyAlert() {
		if (busyAlert != null && busyAlert.isShowing())
			busyAlert.dismiss();
		// Cleared even when the user already dismissed the dialog, so a later callback has nothing
		// left to close.
		busyAlert = null;
	}

	public void showKeyboard(Context con) {
		// The input gets focus first because showSoftInput only acts on the focused view.
		searchInput.requestFocus();
		((InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(Context con) {
		((InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	/**
	 * Progress updates are ignored; only finish and failure close the dialog.
	 */
	public void feedUpdate() {
	}

	public void feedParserDidFinish() {
		hideBusyAlert();
	}

	public void feedParserDidFail(Exception e) {
		// A failure only closes the dialog; the exception is not reported here.
		hideBusyAlert();
	}
}
