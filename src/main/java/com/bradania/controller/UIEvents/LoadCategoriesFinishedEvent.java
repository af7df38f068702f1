/*
 * Data-free event whose getName returns the constant LoadCategoriesFinishedEvent.
 */
package com.bradania.controller.UIEvents;

public class LoadCategoriesFinishedEvent implements UIEvent{

	private static final String NAME = "LoadCategoriesFinishedEvent";
	
	@Override
	public String getName() {
		return NAME;
	}

}
