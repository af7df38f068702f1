/*
 * Contract for events, whose only required member is a getName label.
 */
package com.bradania.controller.UIEvents;

public interface UIEvent{
	public String getName();
}
