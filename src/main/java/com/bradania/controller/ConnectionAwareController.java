package com.bradania.controller;

import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.controller.controllers.NPController;

/**
 * A controller that handles each event one way when online and another when offline.
 */
public abstract class ConnectionAwareController extends NPController implements ConnectionObserver {

	public ConnectionAwareController() {
		EntropyConnectionManager.getInstance().subscribe(this);
	}

	@Override
	public void process(UIEvent event) {
		if (appCont.isOnline()) {
			connectedProcess(event);
		} else {
			notConnectedProcess(event);
		}
	}

	public abstract void connectedProcess(UIEvent event);

	public abstract void notConnectedProcess(UIEvent event);

	/**
	 * The state is read afresh on every event, so nothing needs to be kept here.
	 */
	@Override
	public void connectionStateChanged(String newState) {
	}
}
