/*
 * A controller with no behaviour: process does nothing and getName and getEvents return null.
 */
package com.bradania.controller.controllers;

import com.bradania.controller.UIEvents.UIEvent;

import java.util.Set;

public class SplashController extends NPController {

	@Override
	public void process(UIEvent ambiguousEvent) {
		 
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Set<Class<?>> getEvents() {
		return null;
	}
}
