/*
 * Shares a story as plain text through the Android chooser when online. The story comes from the
 * event or, if absent, from the view manager's current item. The subject is the title and the body
 * is a bitly link built from the story's source link. Offline, the request is ignored.
 */
package com.bradania.controller.controllers;

import android.content.Intent;

import com.bradania.busObj.Story;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.RequestToShareEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.utilities.URLUtility;

import java.util.HashSet;
import java.util.Set;

public class SharingController extends ConnectionAwareController {

	private Set<Class<?>> events = new HashSet<Class<?>>();

	public SharingController(){
		events.add(RequestToShareEvent.class);
	}
	
	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		RequestToShareEvent shareEvent = (RequestToShareEvent) ambiguousEvent;
		Story story = shareEvent.getStory();
		
		// if the shareEvent did not have the story, then take the current item
		if(story == null){
			// Events raised without a story fall back to whatever story is currently on screen.
			story = viewMan.getCurrentVisibleItem();
		}
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// NEW_TASK lets the chooser start even if the context is not an activity task.
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// get bitly url	
		String bitly = URLUtility.getBitlyURL(story.getSourceLink());
		share.putExtra(Intent.EXTRA_SUBJECT, story.getTitle());
		share.putExtra(Intent.EXTRA_TEXT, bitly);
		// createChooser makes the user pick a target app every time, rather than a default one.
		appCont.getCurrentViewActivity().startActivity(Intent.createChooser(share, "Share"));
	}
	
	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}
}
