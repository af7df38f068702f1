/*
 * Marker event with no data; getName returns the class name.
 */
package com.bradania.controller.UIEvents;

public class ApplicationResumedEvent implements UIEvent{

	@Override
	public String getName() {
		return "ApplicationResumedEvent";
	}

}
