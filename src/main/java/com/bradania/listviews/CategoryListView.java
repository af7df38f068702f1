package com.bradania.listviews;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradania.busObj.Category;
import com.bradania.controller.NPApplicationController;
import com.bradania.listViewAdapters.CategoriesListAdapter;
import com.bradania.view.UIEvents.CategoryClickedEvent;

import java.util.List;

/**
 * The list of all categories; a row opens that category's stories.
 */
public class CategoryListView extends MainListView {

	public CategoryListView(ListView listView, LayoutInflater inflater) {
		super(listView, inflater, false);
	}

	public void addSection(String caption, Resources res, List<Category> cats) {
		addSection(caption, new CategoriesListAdapter(this, cats, res));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);
		if (item instanceof Category) {
			NPApplicationController.getInstance().signal(new CategoryClickedEvent((Category) item));
		}
	}
}
