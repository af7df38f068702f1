/*
 * Signalled by the logo's long-click listener, which also consumes the press there.
 */
package com.bradania.view.UIEvents;

import com.bradania.controller.UIEvents.UIEvent;

/**
 * Event with no payload.
 */
public class LogoButtonLongClickedEvent implements UIEvent{

	@Override
	public String getName() {
		return "LogoButtonLongClickedEvent";
	}

}
