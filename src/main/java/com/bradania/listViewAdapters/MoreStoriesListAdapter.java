package com.bradania.listViewAdapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.listviews.MainListView;
import com.bradania.view.NpViewManager;

import java.util.List;

/**
 * The more stories list adapter
 */
public class MoreStoriesListAdapter extends MainListAdapter {
	/**
	 * Shadows the base class stories field but holds the same list passed to the constructor.
	 */
	List<Story> stories;
	
	public MoreStoriesListAdapter(List<Story> stories, Resources sysResources, MainListView parentList) {
		super(stories, sysResources, parentList);
		this.stories = stories;
	}
	
	/**
	 * Return the number of items in the list adapter.
	 */
	public int getCount() {
		int count;
		
		// An empty list still reports one row, so getView is called once and can hide the more
		// stories layout.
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
		// if there are no stories, hide the more stories layout
		if (isEmpty()) {
			// The list still needs a view for the one reported row; an empty one shows nothing.
			NpViewManager.getInstance().getMoreStoriesLayout().setVisibility(View.GONE);
			convertView = new View(parent.getContext());
		} else {
			ViewHolder viewHolder;
			
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
				// we are recycling a view, has it been set up already?
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = (RelativeLayout) parentList.getLayoutInflater().inflate(R.layout.more_stories_list_row, null);
				
				// setup controls and configure layout
				viewHolder.textView = (TextView) convertView.findViewById(R.id.titleText);
				convertView.setTag(viewHolder);
			}
			
	        // get the relevant story
	        Story item = stories.get(position);
	        
	        if (item != null) {
	            // Set the text on the TextView
	        	viewHolder.textView.setText(item.getTitle());
	        }
	        
	        // set the background layout for the selected item or default
	        if ((parentList.getSelectedPosition() > -1) && ((position + 1) == parentList.getSelectedPosition())) {
	        	convertView.setBackgroundResource(R.drawable.blue_bar);
	        } else {
	        	// Recycled rows must be reset to the default background, or a previous highlight
	        	// would remain.
	        	convertView.setBackgroundResource(R.drawable.background_selector);
			}
		}
		
        return convertView;
	}
		
	/**
	 * Return true if the story data is empty
	 */
	public boolean isEmpty() {
		return stories.size() == 0;
	}

	static public class ViewHolder {
		public TextView textView;
	}
}
