/*
 * Shows the custom menu carried by a device-menu event, anchored to the event's view and inflated
 * with the current activity's layout inflater.
 */
package com.bradania.controller.controllers;

import android.view.LayoutInflater;
import android.view.View;

import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.menu.CustomMenu;
import com.bradania.view.UIEvents.DeviceMenuButtonSelectedEvent;

import java.util.HashSet;
import java.util.Set;

public class ViewMenuController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();

	public ViewMenuController(){
		super();
		events.add(DeviceMenuButtonSelectedEvent.class);
	}
	
	@Override
	public void process(UIEvent ambiguousEvent) {
        
		// This cast is unchecked, so any event other than DeviceMenuButtonSelectedEvent throws
		// ClassCastException here.
		DeviceMenuButtonSelectedEvent event = (DeviceMenuButtonSelectedEvent)ambiguousEvent;
		View v = event.getView();
		
		CustomMenu menu = event.getMenu();
		LayoutInflater inflater = appCont.getCurrentViewActivity().getLayoutInflater();
		// The inflater and anchor are set before show, which is handed the view manager.
		menu.setInflater(inflater);
		menu.setAnchorView(v);
		menu.show(viewMan);
	}

	public Set<Class<?>> getEvents() {
		return events;
	}


}
