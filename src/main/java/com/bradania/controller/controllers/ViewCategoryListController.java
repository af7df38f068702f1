/*
 * Rebuilds the category list from the CategoryManager singleton on every menu selection as one
 * "Categories" section, and animates to that list only when another flipper child is showing.
 */
package com.bradania.controller.controllers;

import android.content.Context;

import com.bradania.busObj.CategoryManager;
import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.listviews.CategoryListView;
import com.bradania.view.UIEvents.CategoriesMenuSelectedEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewCategoryListController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private static final String NAME = "ViewCategoryListCommand";

	public ViewCategoryListController(){
		super();
		events.add(CategoriesMenuSelectedEvent.class);
	}

	@Override
	public void process(UIEvent event) {

		CategoryListView catList = viewMan.getCategoryList();
		Context con = appCont.getCurrentViewActivity();

		CategoryManager manager = CategoryManager.getInstance();

		// Clearing first keeps repeated selections from stacking duplicate sections.
		catList.removeAllData();
		catList.addSection("Categories", con.getResources(), manager.getCategories());

		// When the list is already on screen, its data is refreshed in place with no animation.
		if(viewMan.getFlipper().getDisplayedChild() != Constants.CATEGORY_LIST){
			viewMan.animateToNewView(con, Constants.CATEGORY_LIST);
		}

	}

	public String getName() {
		return NAME;
	}

	public Set<Class<?>> getEvents() {
		return events;
	}

}
