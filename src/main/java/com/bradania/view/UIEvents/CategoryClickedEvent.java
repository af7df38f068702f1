package com.bradania.view.UIEvents;

import com.bradania.busObj.Category;
import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the category picked from a list header, the categories list or the category bar.
 */
public class CategoryClickedEvent implements UIEvent{

	private Category myCategory;

	public CategoryClickedEvent(Category cat)
	{
		// Stored as given; a null category is not rejected. The name is a literal.
		myCategory = cat;
	}

	@Override
	public String getName() {
		return "CategoryClickedEvent";
	}

	public Category getCategory()
	{
		return myCategory;
	}
}
