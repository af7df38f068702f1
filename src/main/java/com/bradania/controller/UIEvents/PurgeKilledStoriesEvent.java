/*
 * Marker event with no payload; getName returns PurgeKilledStoriesEvent.
 */
package com.bradania.controller.UIEvents;

public class PurgeKilledStoriesEvent implements UIEvent{

	@Override
	public String getName() {
		return "PurgeKilledStoriesEvent";
	}

}
