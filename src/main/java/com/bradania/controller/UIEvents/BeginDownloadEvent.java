/*
 * Marker event with no payload; getName returns BeginDownloadEvent.
 */
package com.bradania.controller.UIEvents;

public class BeginDownloadEvent implements UIEvent{

	@Override
	public String getName() {
		return "BeginDownloadEvent";
	}

}
