/*
 * Marker event with no payload; getName returns PurgeOldStoriesEvent.
 */
package com.bradania.controller.UIEvents;

public class PurgeOldStoriesEvent implements UIEvent{

	@Override
	public String getName() {
		return "PurgeOldStoriesEvent";
	}

}
