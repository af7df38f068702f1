/*
 * Carries one boolean, fixed at construction and read through isReloadForDownload; getName always
 * returns ReloadMainFeedEvent.
 */
package com.bradania.controller.UIEvents;

public class ReloadMainFeedEvent implements UIEvent{

	private boolean reloadForDownload;
	
	public ReloadMainFeedEvent(boolean reloadForDownload)
	{
		this.reloadForDownload = reloadForDownload;
	}
	
	@Override
	public String getName() {
		return "ReloadMainFeedEvent";
	}
	
	public boolean isReloadForDownload()
	{
		return reloadForDownload;
	}

}
