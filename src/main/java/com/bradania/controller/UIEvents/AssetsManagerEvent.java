/*
 * Data-free event with an empty constructor; getName returns AssetsManagerEvent.
 */
package com.bradania.controller.UIEvents;

public class AssetsManagerEvent implements UIEvent{

	public AssetsManagerEvent()
	{
	
	}
	
	@Override
	public String getName() {
		return "AssetsManagerEvent";
	}

}
