/*
 * Holds an optional Story, which is null after the no-argument constructor; getName concatenates
 * it, so an empty event reads RequestToShareEvent(null).
 */
package com.bradania.controller.UIEvents;

import com.bradania.busObj.Story;

public class RequestToShareEvent implements UIEvent{

	private Story myStory;
	
	public RequestToShareEvent()
	{
		this.myStory = null;
	}
	
	public RequestToShareEvent(Story s)
	{
		myStory = s;
	}
	
	@Override
	public String getName() {
		return "RequestToShareEvent(" + this.myStory + ")";
	}

	public Story getStory()
	{
		return myStory;
	}
}
