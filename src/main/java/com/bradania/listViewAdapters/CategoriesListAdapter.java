package com.bradania.listViewAdapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.R;
import com.bradania.busObj.Category;
import com.bradania.busObj.Story;
import com.bradania.listviews.MainListView;

import java.util.List;

/**
 * The categories list adapter
 *
 */
public class CategoriesListAdapter extends MainListAdapter {
	private List<Category> categories;
	
	public CategoriesListAdapter(List<Story> stories, Resources sysResources, MainListView parentList) {
		super(stories, sysResources, parentList);
	}
	
	/**
	 * Passes null stories to the base class, so inherited methods that read the stories list must
	 * not be relied on here.
	 */
	public CategoriesListAdapter(MainListView parentList, List<Category> categories, Resources resources) {
		super(null, resources, parentList);
		this.categories = categories;
	}
	
	/**
	 * Return the number of items in the list adapter.
	 */
	public int getCount() {
		// Throws if the adapter was built with the stories constructor, since categories stays
		// null there.
		return categories.size();
	}

	/**
	 * Get the view for the list item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// holds the state of the list row
		boolean newView = false;
		RelativeLayout v = null;
		
		// v is always null here, so this test is always false and newView is always true: a fresh
		// row is inflated on every call and convertView is never reused.
		if (v instanceof RelativeLayout) {
			v = (RelativeLayout) convertView;
		} else {
			newView = true;
		}

		if (convertView == null || newView == true) {
			// inflate a new row view from resources
			v = (RelativeLayout) parentList.getLayoutInflater().inflate(R.layout.category_row, null);
		}
		
        // get the relevant category
        Category cat = categories.get(position);
        // A null category leaves the freshly inflated row with its layout's default text.
        if (cat != null) {
        	// display the title
        	TextView txtTitle = (TextView) v.findViewById(R.id.category_row_title);
        	
            if (txtTitle != null) {
            	txtTitle.setText(cat.getDisplayTitle());
            }
        }
        
        return v;
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
