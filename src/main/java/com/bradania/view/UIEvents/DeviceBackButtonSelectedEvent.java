/*
 * Marker UI event carrying nothing but the fixed name its getName returns.
 */
package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Event with no payload.
 */
public class DeviceBackButtonSelectedEvent implements UIEvent{

	@Override
	public String getName() {
		return "DeviceBackButtonSelectedEvent";
	}

}
