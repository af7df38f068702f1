package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the label of the chosen text size: "Small", "Normal" or "Large".
 */
public class ChangeFontSizeEvent implements UIEvent{

	private String myTextSize;

	public ChangeFontSizeEvent(String textSize)
	{
		// Stored as given; labels other than the three are not rejected here.
		myTextSize = textSize;
	}

	@Override
	public String getName() {
		return "ChangeFontSizeEvent";
	}

	public String getTextSize()
	{
		return myTextSize;
	}
}
