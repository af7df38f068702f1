package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the new orientation, one of the Configuration.ORIENTATION_ values.
 */
public class ScreenOrientationEvent implements UIEvent{

	private int myOrientation;

	public ScreenOrientationEvent(int orientation)
	{
		// Stored as given; values outside the ORIENTATION_ constants are not rejected.
		myOrientation = orientation;
	}

	@Override
	public String getName() {
		return "ScreenOrientationEvent";
	}

	public int getOrientation()
	{
		return myOrientation;
	}
}
