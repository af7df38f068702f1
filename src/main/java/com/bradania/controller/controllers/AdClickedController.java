/*
 * Handles AdClickedEvent by loading the ad's URL into the ad view and animating the current
 * activity to the sponsor view. The constructor registers that single event class in the set that
 * getEvents exposes. viewMan and appCont are not declared here and come from NPController.
 */
package com.bradania.controller.controllers;

import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.AdClickedEvent;

import java.util.HashSet;
import java.util.Set;

public class AdClickedController extends NPController{

	private static final String NAME = "AdClickedController";
	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	public AdClickedController()
	{
		events.add(AdClickedEvent.class);
	}
	
	@Override
	public void process(UIEvent event) {

    	// The cast relies on receiving only the registered event type; any other UIEvent throws
    	// ClassCastException here.
    	AdClickedEvent adEvent = (AdClickedEvent) event;
    	String url = adEvent.getURL();
    	
    	// The URL is loaded first; the transition then starts from whichever activity appCont
    	// reports as current.
    	viewMan.getAdView().load(url);
		viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.SPONSOR_VIEW);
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
