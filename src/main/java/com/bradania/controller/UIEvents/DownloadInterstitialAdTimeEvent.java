/*
 * Marker event with no payload; getName returns DownloadInterstitialAdTimeEvent.
 */
package com.bradania.controller.UIEvents;

public class DownloadInterstitialAdTimeEvent implements UIEvent {

	@Override
	public String getName() {
		return "DownloadInterstitialAdTimeEvent";
	}

}
