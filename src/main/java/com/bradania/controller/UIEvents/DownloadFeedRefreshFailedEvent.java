/*
 * Marker event with no payload; getName returns DownloadFeedRefreshFailedEvent.
 */
package com.bradania.controller.UIEvents;

public class DownloadFeedRefreshFailedEvent implements UIEvent{

	@Override
	public String getName() {
		return "DownloadFeedRefreshFailedEvent";
	}

}
