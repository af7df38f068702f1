package com.bradania.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradania.busObj.Category;
import com.bradania.controller.NPApplicationController;
import com.bradania.view.UIEvents.CategoryClickedEvent;

/**
 * One category on the tablet category bar; a tap opens the category.
 */
public class CategoryBarItem extends TextView implements View.OnClickListener {

	private Category category;

	public CategoryBarItem(Context context, Category category) {
		super(context);
		this.category = category;
	}

	public void onClick(View v) {
		NPApplicationController.getInstance().signal(new CategoryClickedEvent(category));
	}
}
