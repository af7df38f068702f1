/*
 * Wraps the Story given at construction and returns it through getStory; getName always returns
 * UnsaveStoryEvent.
 */
package com.bradania.controller.UIEvents;

import com.bradania.busObj.Story;

public class UnsaveStoryEvent implements UIEvent{

	private Story myStory;
	
	public UnsaveStoryEvent(Story s)
	{
		myStory = s;
	}
	
	@Override
	public String getName() {
		return "UnsaveStoryEvent";
	}
	
	public Story getStory()
	{
		return myStory;
	}
}
