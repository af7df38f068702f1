/*
 * Marker event with no payload; getName returns ContinueDownloadEvent.
 */
package com.bradania.controller.UIEvents;

public class ContinueDownloadEvent implements UIEvent{

	@Override
	public String getName() {
		return "ContinueDownloadEvent";
	}

}
