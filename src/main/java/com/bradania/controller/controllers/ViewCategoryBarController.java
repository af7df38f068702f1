package com.bradania.controller.controllers;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradania.R;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.controller.UIEvents.BackControllerRequestMainStoryListEvent;
import com.bradania.controller.UIEvents.LoadCategoriesFinishedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.model.CategoryBarItem;
import com.bradania.view.UIEvents.AboutMenuSelectedEvent;
import com.bradania.view.UIEvents.CategoriesMenuSelectedEvent;
import com.bradania.view.UIEvents.CategoryClickedEvent;
import com.bradania.view.UIEvents.HomeMenuButtonSelectedEvent;
import com.bradania.view.UIEvents.SavedStoriesMenuSelectedEvent;
import com.bradania.view.UIEvents.ScreenOrientationEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the category bar and keeps the current category highlighted in black, the rest white.
 */
public class ViewCategoryBarController extends NPController {
	private static final String NAME = "ViewCategoryBarController";
	
	private Category prevCategory = null;
	private Set<Class<?>> events = new HashSet<Class<?>>();		
	private List<Category> categories;
	private LinearLayout view;
	
	public ViewCategoryBarController(){
		events.add(LoadCategoriesFinishedEvent.class);
		events.add(ScreenOrientationEvent.class);
		events.add(StorySelectedEvent.class);
		events.add(CategoryClickedEvent.class);
		events.add(BackControllerRequestMainStoryListEvent.class);
		
		
		events.add(SavedStoriesMenuSelectedEvent.class);
		events.add(CategoriesMenuSelectedEvent.class);
		events.add(HomeMenuButtonSelectedEvent.class);
		events.add(AboutMenuSelectedEvent.class);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void process(UIEvent ambiguousEvent) {
		// Re-read on every event, so the bar view is never held over from an old layout.
		view = viewMan.getCategoryBar();	

		if(ambiguousEvent instanceof LoadCategoriesFinishedEvent	){
			// Cleared first so a second load does not duplicate the items.
			view.removeAllViews();
			// The new items are all white, so no category is highlighted any more.
			prevCategory = null;
			//1. get categories from manager
			categories = CategoryManager.getInstance().getCategories();
			
			//2. For each category, get the view and add it to parent
			for(Category cat : categories){
				CategoryBarItem item = new CategoryBarItem(view.getContext(), cat);
				item.setOnClickListener(item);
				item.setText(cat.getDisplayTitle());
				item.setTextColor(Color.WHITE);
				item.setTypeface(Typeface.SERIF);
				item.setTextSize(20f);
				item.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
				item.setVisibility(View.VISIBLE);
				view.addView(item);
				
				// add the divider dot
				if(categories.indexOf(cat) < categories.size() -1){
					ImageView image = new ImageView(view.getContext());
					image.setImageResource(R.drawable.category_bar_dot);
					image.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT));
					image.setVisibility(View.VISIBLE);
					image.setPadding(10, 0, 10, 0);
					view.addView(image);
				}				
			}
			
			
		} else if(ambiguousEvent instanceof StorySelectedEvent){
			StorySelectedEvent storyEvent = (StorySelectedEvent)ambiguousEvent; 
			Story s = storyEvent.getStory();
			boolean cameFromSavedList = storyEvent.getCameFromSavedList();
			
			// if has previous category, deselect it
			if(prevCategory != null){
				// Children alternate item, dot, so category k sits at child 2k, e.g. category 3 at
				// child 6.
				CategoryBarItem prevItem = (CategoryBarItem) view.getChildAt(categories.indexOf(prevCategory) * 2);
				prevItem.setTextColor(Color.WHITE);
			}
			
			// if the story did not come from the saved list (search stories will not have category)
			// A category not on the bar has no item to highlight.
			if(!cameFromSavedList && !s.isPromoted() && s.getParentCategory() != null && categories.contains(s.getParentCategory())){
				CategoryBarItem item = (CategoryBarItem) view.getChildAt(categories.indexOf(s.getParentCategory()) * 2);
				item.setTextColor(Color.BLACK);
				prevCategory = s.getParentCategory();
				
		
	
				// Ensure visibility
				Rect itemRect = new Rect();
				// Assumes the bar sits directly inside a HorizontalScrollView.
				HorizontalScrollView scrollView = (HorizontalScrollView)view.getParent();
				scrollView.getChildVisibleRect(item, itemRect, new Point());
				// Scrolls only as far as needed to bring the highlighted item fully into view.
				scrollView.requestChildRectangleOnScreen(item, itemRect, false);
			}
		} else if (ambiguousEvent instanceof CategoryClickedEvent){
			CategoryClickedEvent catEvent = (CategoryClickedEvent) ambiguousEvent;
			
			//grab the category selected 
			Category cat = catEvent.getCategory();

			// if has previous category, deselect it
			if(prevCategory != null){
				CategoryBarItem prevItem = (CategoryBarItem) view.getChildAt(categories.indexOf(prevCategory) * 2);
				prevItem.setTextColor(Color.WHITE);
			}

			if(cat != null){

				// make this category selected
				CategoryBarItem item = (CategoryBarItem) view.getChildAt(categories.indexOf(cat) * 2);

				// Guards against a category not on the bar (index -1 gives child -2, which is
				// null).
				if(item != null){
					item.setTextColor(Color.BLACK);
					prevCategory = cat;

					// Ensure visibility
					Rect itemRect = new Rect();
					HorizontalScrollView scrollView = (HorizontalScrollView)view.getParent();
					scrollView.getChildVisibleRect(item, itemRect, new Point());
					scrollView.requestChildRectangleOnScreen(item, itemRect, false);
				}
			}

		} else if(ambiguousEvent instanceof ScreenOrientationEvent){
		} else { 			
			// use as general purpose for changing out the category bar
			// has previous category, deselect it
			if(prevCategory != null){
				CategoryBarItem prevItem = (CategoryBarItem) view.getChildAt(categories.indexOf(prevCategory) * 2);
				prevItem.setTextColor(Color.WHITE);
			}
		}
		
		// An empty bar, before any categories have loaded, has no items to shadow.
		if(view.getChildCount() == 0)
			return;

		//we need to determin whether or not to turn on the shadow overlay  
		Rect bounds = new Rect();
		Rect scrollBounds = new Rect();
		
		//get the rect of the first child
		view.getChildAt(0).getHitRect(bounds);
		viewMan.getCategoryBarScroll().getDrawingRect(scrollBounds);
		
		if(bounds.left < scrollBounds.left)
			viewMan.getCategoryBarLeftShadow().setVisibility(View.VISIBLE);
		else viewMan.getCategoryBarLeftShadow().setVisibility(View.INVISIBLE);
		
		//get the rect of the last child
		view.getChildAt(view.getChildCount()-1).getHitRect(bounds);
		viewMan.getCategoryBarScroll().getDrawingRect(scrollBounds);
		
		if(bounds.right > scrollBounds.right)
			viewMan.getCategoryBarRightShadow().setVisibility(View.VISIBLE);
		else viewMan.getCategoryBarRightShadow().setVisibility(View.INVISIBLE);
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
