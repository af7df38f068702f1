package com.bradania.controller;

/**
 * Told by EntropyConnectionManager when the state changes to "CONNECTED" or "NOT_CONNECTED".
 */
public interface ConnectionObserver {
	public void connectionStateChanged(String newState);
}
