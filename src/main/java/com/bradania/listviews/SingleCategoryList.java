package com.bradania.listviews;

import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * All the stories of one category, under a single header.
 */
public class SingleCategoryList extends MainListView {

	public SingleCategoryList(ListView listView, LayoutInflater inflater) {
		super(listView, inflater, false);
	}
}
