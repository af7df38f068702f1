package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the swipe direction: -1 for the previous story, 1 for the next.
 */
public class SwipeEvent implements UIEvent{

	private int myDirection;

	public SwipeEvent(int direction)
	{
		// CarouselStoryWebView only sends 1 or -1; other values are not rejected.
		myDirection = direction;
	}

	@Override
	public String getName() {
		return "SwipeEvent";
	}

	public int getDirection()
	{
		return myDirection;
	}
}
