/*
 * Carries a server string in a public non-final field set by the constructor; the name is
 * constant.
 */
package com.bradania.controller.UIEvents;

public class ServerSelectedEvent implements UIEvent {

	private static final String NAME = "ServerSelectedEvent";
	public String server;
	
	public ServerSelectedEvent(String s)
	{
		server = s;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

}
