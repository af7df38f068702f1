package com.bradania.view.UIEvents;

import android.view.View;
import com.bradania.menu.CustomMenu;
import com.bradania.controller.UIEvents.UIEvent;

/**
 * Carries the view the menu is placed against and the menu to show.
 */
public class DeviceMenuButtonSelectedEvent implements UIEvent{

	private View myView;
	private CustomMenu myMenu;

	public DeviceMenuButtonSelectedEvent(View v, CustomMenu menu)
	{
		// Both are kept as given; neither is checked for null, so a null reaches the handler
		// unchanged.
		myView = v;
		myMenu = menu;
	}

	@Override
	public String getName() {
		return "DeviceMenuButtonSelectedEvent";
	}

	public View getView()
	{
		return myView;
	}

	public CustomMenu getMenu()
	{
		return myMenu;
	}
}
