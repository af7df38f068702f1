package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the URL an ad asked to open.
 */
public class AdClickedEvent implements UIEvent{

	private String myURL;

	public AdClickedEvent(String url)
	{
		// Set from the info string of the ad's "click" app event.
		myURL = url;
	}

	@Override
	public String getName() {
		return "AdClickedEvent";
	}

	public String getURL()
	{
		return myURL;
	}
}
