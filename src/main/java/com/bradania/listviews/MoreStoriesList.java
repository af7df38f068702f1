package com.bradania.listviews;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradania.busObj.Story;
import com.bradania.listViewAdapters.MoreStoriesListAdapter;

import java.util.List;

/**
 * Tablet side list of the other stories beside the one being read, the current one highlighted.
 */
public class MoreStoriesList extends MainListView {

	public MoreStoriesList(ListView listView, LayoutInflater inflater) {
		super(listView, inflater, false);
	}

	@Override
	protected BaseAdapter newAdapter(List<Story> stories, Resources res) {
		return new MoreStoriesListAdapter(stories, res, this);
	}
}
