/*
 * Opens the search view for the hourglass, the device search button or a back request, and refills
 * its input with the last search term. It acts the same in both states, since notConnectedProcess
 * just calls connectedProcess.
 */
package com.bradania.controller.controllers;

import android.widget.ViewFlipper;

import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.BackControllerRequestSearchResultsEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.DeviceSearchButtonSelectedEvent;
import com.bradania.view.UIEvents.MainMenuHourglassEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewSearchController extends ConnectionAwareController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	public ViewSearchController(){
		super();
		events.add(MainMenuHourglassEvent.class);
		events.add(DeviceSearchButtonSelectedEvent.class);
		events.add(BackControllerRequestSearchResultsEvent.class);
	}
	
	@Override
	public void connectedProcess(UIEvent event) {
		
		ViewFlipper flipper = viewMan.getFlipper();
		
		if(flipper.getDisplayedChild() != Constants.SEARCH_VIEW){
			viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.SEARCH_VIEW);
		}
		
		// The last term is restored on every visit, even when the search view was already showing.
		viewMan.getSearchView().setSearchInputText(SearchController.lastItemSearched);
		
		// With no results yet, the keyboard is raised for a new query; with results present, the
		// default text is hidden instead.
		if(viewMan.getSearchView().getSearchStoriesList().isEmpty()){
			viewMan.getSearchView().showKeyboard(appCont.getCurrentViewActivity());
		}else{
			viewMan.getSearchView().hideDefaultText();
		}

	}

	public void notConnectedProcess(UIEvent event) {
		
		connectedProcess(event);

	}

	public Set<Class<?>> getEvents() {
		return events;
	}
	
	

}
