package com.bradania.listViewAdapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.listviews.MainListView;

import java.util.List;

/**
 * The savedStories list adapter
 *
 */
public class SavedStoriesListAdapter extends MainListAdapter {

	public SavedStoriesListAdapter(List<Story> stories, Resources sysResources, MainListView parentList) {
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
		// if there are no saved stories, then display a default layout
		if (isEmpty()) {
			boolean newView = false;
			RelativeLayout v = null;
			
			// v is always null here, so the placeholder row is inflated on every call.
			if (v instanceof RelativeLayout) {
				v = (RelativeLayout) convertView;
			} else {
				newView = true;
			}

			if (convertView == null || newView == true) {
				// inflate a new row view from resources
				v = (RelativeLayout) parentList.getLayoutInflater().inflate(R.layout.saved_stories_empty_row, null);
			}
			
			return v;	
		}
		
		return super.getView(position, convertView, parent);	
	}
		
	/**
	 * Return true if the data is empty
	 */
	public boolean isEmpty() {
		return stories.size() == 0;
	}
}
