/*
 * Wraps the Story given at construction and returns it through getStory; getName always returns
 * SaveStoryEvent.
 */
package com.bradania.controller.UIEvents;

import com.bradania.busObj.Story;

public class SaveStoryEvent implements UIEvent{

	private Story myStory;
	
	public SaveStoryEvent(Story s)
	{
		myStory = s;
	}
	
	@Override
	public String getName() {
		return "SaveStoryEvent";
	}
	
	public Story getStory()
	{
		return myStory;
	}
}
