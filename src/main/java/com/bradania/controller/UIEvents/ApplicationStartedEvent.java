/*
 * Data-free event whose getName returns a constant equal to its class name.
 */
package com.bradania.controller.UIEvents;

public class ApplicationStartedEvent implements UIEvent{

	private static final String NAME = "ApplicationStartedEvent";
	
	@Override
	public String getName() {
		return NAME;
	}

}
