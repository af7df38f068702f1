package com.bradania.view.UIEvents;

import android.webkit.WebView;
import com.bradania.busObj.Story;
import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the story to show, the WebView to show it in, whether it was picked from the saved list,
 * and the swipe direction that reached it (0 when it was tapped).
 */
public class StorySelectedEvent implements UIEvent{

	private Story myStory;
	private WebView myRequestingView;
	private boolean myCameFromSavedList;
	private int mySwipeStory;

	public StorySelectedEvent(Story s, WebView requestingView, boolean cameFromSavedList, int swipe)
	{
		// All four are fixed at construction and none is checked, so a null story or view reaches
		// the handler as given.
		myStory = s;
		myRequestingView = requestingView;
		myCameFromSavedList = cameFromSavedList;
		mySwipeStory = swipe;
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

	public boolean getCameFromSavedList()
	{
		return myCameFromSavedList;
	}

	public int getSwipeStory()
	{
		return mySwipeStory;
	}
}
