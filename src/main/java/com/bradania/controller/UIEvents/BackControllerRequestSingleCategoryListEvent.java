/*
 * Data-free event; getName returns its class name as a fixed string.
 */
package com.bradania.controller.UIEvents;

public class BackControllerRequestSingleCategoryListEvent implements UIEvent{

	@Override
	public String getName() {
		return "BackControllerRequestSingleCategoryListEvent";
	}

}
