/*
 * Data-free event; getName returns the class name as a fixed string.
 */
package com.bradania.controller.UIEvents;

public class BackControllerRequestMainStoryListEvent implements UIEvent{
	@Override
	public String getName() {
		return "BackControllerRequestMainStoryListEvent";
	}
}
