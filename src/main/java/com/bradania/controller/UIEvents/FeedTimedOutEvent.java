/*
 * Marker event with no payload; its name comes from a constant.
 */
package com.bradania.controller.UIEvents;

public class FeedTimedOutEvent implements UIEvent{

	private static final String NAME = "FeedTimedOutEvent";
	
	@Override
	public String getName() {
		return NAME;
	}

}
