package com.bradania.controller;

/**
 * A controller that must stop its background work when the activity pauses.
 */
public interface ApplicationStatusAwareController {
	public void activityPaused();
}
