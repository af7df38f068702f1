/*
 * Brings the main story list to the front on a home-menu selection, application start or back
 * request, and handles all three the same way. The event itself is never read; only the flipper's
 * displayed child decides whether to animate.
 */
package com.bradania.controller.controllers;

import android.widget.ViewFlipper;

import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.ApplicationStartedEvent;
import com.bradania.controller.UIEvents.BackControllerRequestMainStoryListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.HomeMenuButtonSelectedEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewMainStoryListController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private static final String NAME = "ViewMainStroryListController";

	public ViewMainStoryListController(){
		super();
		events.add(HomeMenuButtonSelectedEvent.class);
		events.add(ApplicationStartedEvent.class);
		events.add(BackControllerRequestMainStoryListEvent.class);
	}

	@Override
	public void process(UIEvent event) {

		ViewFlipper flipper = viewMan.getFlipper();

		// Skipping the animation when the list is already shown keeps a repeated home press from
		// replaying the transition.
		if(flipper.getDisplayedChild() != Constants.MAIN_STORY_LIST){
			viewMan.animateToNewView(appCont.getCurrentViewActivity(), Constants.MAIN_STORY_LIST);
		}

	}

	public String getName() {
		return NAME;
	}


	public Set<Class<?>> getEvents() {
		return events;
	}


}
