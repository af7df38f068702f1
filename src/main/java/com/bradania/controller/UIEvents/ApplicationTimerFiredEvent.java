/*
 * Data-free event with an empty explicit constructor; getName returns ApplicationTimerFiredEvent.
 */
package com.bradania.controller.UIEvents;

public class ApplicationTimerFiredEvent implements UIEvent{

	public ApplicationTimerFiredEvent()
	{
		
	}
	
	@Override
	public String getName() {
		return "ApplicationTimerFiredEvent";
	}

}
