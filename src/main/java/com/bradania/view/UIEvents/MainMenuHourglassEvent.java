/*
 * Marker UI event without data; getName returns the constant that identifies it.
 */
package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Event with no payload.
 */
public class MainMenuHourglassEvent implements UIEvent{

	@Override
	public String getName() {
		return "MainMenuHourglassEvent";
	}

}
