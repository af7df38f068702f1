package com.bradania.listviews;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradania.busObj.Story;
import com.bradania.listViewAdapters.SavedStoriesListAdapter;

import java.util.List;

/**
 * The saved stories; an empty list shows a row telling how to save one.
 */
public class SavedStoriesList extends MainListView {

	public SavedStoriesList(ListView listView, LayoutInflater inflater) {
		super(listView, inflater, false);
		setCameFromSavedList(true);
	}

	@Override
	protected BaseAdapter newAdapter(List<Story> stories, Resources res) {
		return new SavedStoriesListAdapter(stories, res, this);
	}
}
