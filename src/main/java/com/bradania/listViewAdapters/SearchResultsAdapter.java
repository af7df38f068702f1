package com.bradania.listViewAdapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.listviews.MainListView;

import java.util.List;

public class SearchResultsAdapter extends MainListAdapter {
	public SearchResultsAdapter(List<Story> stories, Resources sysResources, MainListView parentList) {
		super(stories, sysResources, parentList);
	}
	
	/**
	 * Return the number of items in the list adapter.
	 */
	public int getCount() {
		int count;
		
		// Reports one row when empty so the placeholder layout is shown.
		if (isEmpty()) {
			count = 1;
		} else {
			count = super.getCount();
		}
		
		return count;
	}

	/**
	 * Get the view for the list item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// if there are no search results, then display a default layout
		if (isEmpty()) {
			boolean newView = false;
			LinearLayout v = null;
			
			// v is always null here, so the placeholder row is inflated on every call.
			if (v instanceof LinearLayout) {
				v = (LinearLayout) convertView;
			} else {
				newView = true;
			}

			if (convertView == null || newView == true) {
				// inflate a new row view from resources
				v = (LinearLayout) parentList.getLayoutInflater().inflate(R.layout.search_results_empty_row, null);
			}
			
			return v;	
		}
		
		return super.getView(position, convertView, parent);	
	}
		
	/**
	 * Return true if the search results are empty
	 */
	public boolean isEmpty() {
		return stories.size() == 0;
	}
}
