/*
 * Responds to a category being clicked, or to a back request for the single-category list. A click
 * first sends a page view to the Google tracker and a set of Omniture props, eVars and event34.
 * Then, unless the category is the promoted-stories one, it refills the single-category list with
 * that category's stories and animates to it. The back request only animates to the list and
 * leaves its contents as they were.
 */
package com.bradania.controller.controllers;

import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.BackControllerRequestSingleCategoryListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.listviews.SingleCategoryList;
import com.bradania.view.UIEvents.CategoryClickedEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewCategoryController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private static final String NAME = "ViewCategoryController";
	
	public ViewCategoryController(){
		super();
		events.add(CategoryClickedEvent.class);
		events.add(BackControllerRequestSingleCategoryListEvent.class);
	}
	
	@Override
	public void process(UIEvent ambiguousEvent) {
		
		SingleCategoryList myListView = viewMan.getSingleCategoryList();
		Context con = appCont.getCurrentViewActivity();
		
		if(ambiguousEvent instanceof CategoryClickedEvent){
			
			CategoryClickedEvent event = (CategoryClickedEvent)ambiguousEvent;
			Category myCat = event.getCategory();

			//set the omniture data
			appCont.getGoogleTracker().trackPageView("/android/category/" + myCat.getTitle());
			appCont.getGoogleTracker().dispatch();
			ADMS_Measurement omnitureTracker = appCont.getOmnitureTracker();
			appCont.resetOmnitureVars();
			// App state is the ck, then "/sck" when sck is set, then "/index": ck "news" with sck
			// "local" gives "news/local/index", and with a null sck gives "news/index".
			omnitureTracker.setAppState(  myCat.getCk() + ((myCat.getSck()!=null)?"/"+myCat.getSck():"") +"/index");
	        omnitureTracker.setProp(1, myCat.getDisplayTitle());
			omnitureTracker.setProp(3, "Category");
			omnitureTracker.setProp(6, myCat.getTitle());
			omnitureTracker.setEvar(3, myCat.getDisplayTitle());
			omnitureTracker.setEvar(5, "Category");
			omnitureTracker.setEvar(6, myCat.getCk());
			if(myCat.getSck()!=null) {
				omnitureTracker.setEvar(7, myCat.getSck());
			}
			omnitureTracker.setEvents("event34");
			omnitureTracker.track();
			
			//check if this button was clicked from the promoted stories
			// if not reset the list and animate to list
			CategoryManager catMan = CategoryManager.getInstance();
			// The match is by display title only, so a click on the promoted-stories category
			// changes nothing on screen once tracking is done.
			if(!(myCat.getDisplayTitle().equals(catMan.getPromotedStories().getDisplayTitle())) ){
				
				// The list is cleared before adding so it holds one section for this category, and
				// it is scrolled back to the top.
				myListView.removeAllData();
				myListView.getListView().setSelectionAfterHeaderView();
				myListView.addSection(myCat.getDisplayTitle(), myCat.getStories(),con.getResources());
				viewMan.animateToNewView(con, Constants.SINGLE_CATEGORY_STORY_LIST);  

			} 
			
		} else if (ambiguousEvent instanceof BackControllerRequestSingleCategoryListEvent){
			viewMan.animateToNewView(con, Constants.SINGLE_CATEGORY_STORY_LIST);  
		}
		
	}

	public String getName() {
		return NAME;
	}

	public Set<Class<?>> getEvents() {
		return events;
	}


}
