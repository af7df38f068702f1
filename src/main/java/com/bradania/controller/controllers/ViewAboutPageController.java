/*
 * Opens the About page when online: it loads the about URL into the about web view, then animates
 * to that view. Offline, the request is ignored.
 */
package com.bradania.controller.controllers;

import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.AboutMenuSelectedEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewAboutPageController extends ConnectionAwareController{
	private static final String NAME = "ViewAboutPageController";
	
	private Set<Class<?>> events = new HashSet<Class<?>>();	
	
	public ViewAboutPageController(){
		events.add(AboutMenuSelectedEvent.class);
	}
	
	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		// Any other event type throws IllegalArgumentException, although only
		// AboutMenuSelectedEvent is registered.
		if(ambiguousEvent instanceof AboutMenuSelectedEvent){
			
			//1. load the about webpage
			viewMan.getAboutWebView().loadUrl(Constants.ABOUT_URL);
	
			//2. animate to the about view
			viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.ABOUT_VIEW);
	
		} 
		else throw new IllegalArgumentException();
	}

	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
