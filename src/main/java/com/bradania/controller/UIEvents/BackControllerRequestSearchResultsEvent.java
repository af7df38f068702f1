/*
 * Data-free event; getName returns its class name as a literal.
 */
package com.bradania.controller.UIEvents;

public class BackControllerRequestSearchResultsEvent implements UIEvent{

	@Override
	public String getName() {
		return "BackControllerRequestSearchResultsEvent";
	}

}
