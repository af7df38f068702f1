/*
 * Carries a Story together with the WebView that requested it, both fixed at construction and read
 * back through getters; getName reports this event as StorySelectedEvent.
 */
package com.bradania.controller.UIEvents;

import android.webkit.WebView;

import com.bradania.busObj.Story;

public class LoadCarouselStoryEvent implements UIEvent{

	private Story myStory;
	private WebView myRequestingView;
	
	public LoadCarouselStoryEvent(Story s, WebView requestingView)
	{
		myStory = s;
		myRequestingView = requestingView;
	}
	
	@Override
	public String getName() {
		return "StorySelectedEvent";
	}
	
	public Story getStory()
	{
		return myStory;
	}

	public WebView getRequestingView()
	{
		return myRequestingView;
	}
}
