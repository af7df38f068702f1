/*
 * Carries one boolean, fixed at construction and read through getLoadForDownload; getName always
 * returns LoadMainListEvent.
 */
package com.bradania.controller.UIEvents;

public class LoadMainListEvent implements UIEvent{
	private boolean loadForDownload;
	
	public LoadMainListEvent(boolean loadForDownload)
	{
		this.loadForDownload = loadForDownload;
	}
	
	@Override
	public String getName()
	{
		return "LoadMainListEvent";
	}
	
	public boolean getLoadForDownload()
	{
		return loadForDownload;
	}
}
