/*
 * Data-free event whose getName label reads BackControllerRequestSavedStoryListEvent.
 */
package com.bradania.controller.UIEvents;

public class BackControllerRequestSavedStoriesListEvent implements UIEvent{

	@Override
	public String getName() {
		return "BackControllerRequestSavedStoryListEvent";
	}

}
