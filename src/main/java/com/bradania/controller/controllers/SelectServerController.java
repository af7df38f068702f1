/*
 * Offers a server picker on a long click of the logo and switches the backend domain when a server
 * is chosen. A long click opens a single-choice dialog, and each choice is signalled back as a
 * ServerSelectedEvent. Handling that event rewrites Constants.BASE_DOMAIN from a system property
 * or its default, re-initialises Constants, records the choice and reloads the main feed.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bradania.constants.Constants;
import com.bradania.controller.UIEvents.ReloadMainFeedEvent;
import com.bradania.controller.UIEvents.ServerSelectedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.LogoButtonLongClickedEvent;

import java.util.HashSet;
import java.util.Set;

public class SelectServerController extends NPController {
	private static final String PRODUCTION   = "Production";
	private static final String DEVELOPMENT  = "Development";
	private static final String QA           = "QA";
	private static final String STAGING      = "Staging";
	
	private static final String NAME       = "SelectServerController";
	/**
	 * This order is the list order in the dialog, and the click index maps back into it.
	 */
	private final String[] items = new String[] {DEVELOPMENT, STAGING, PRODUCTION, QA};

	private Set<Class<?>> events = new HashSet<Class<?>>();
	
	private String currentSelection;
	
	public SelectServerController(){
		events.add(LogoButtonLongClickedEvent.class);
		events.add(ServerSelectedEvent.class);
		
		// Development starts as the selection that the dialog marks as checked.
		currentSelection = DEVELOPMENT;		
	}
	
	@Override
	public void process(UIEvent ambiguousEvent) {
		if(ambiguousEvent instanceof LogoButtonLongClickedEvent){
			handleLongClick((LogoButtonLongClickedEvent)ambiguousEvent);
		}
		else if (ambiguousEvent instanceof ServerSelectedEvent){
			handleServerSwitch((ServerSelectedEvent)ambiguousEvent);
		}
	}
	
	private void handleServerSwitch(ServerSelectedEvent ambiguousEvent){
		String newServer = ambiguousEvent.server;
		// A name matching none of the four leaves BASE_DOMAIN unchanged, but Constants is still
		// re-initialised, the name is stored and the feed reloads.
		if(PRODUCTION.equals(newServer))
			Constants.BASE_DOMAIN = System.getProperty("bradania.server.production", "prod.server.example");        
		else if(STAGING.equals(newServer))
			Constants.BASE_DOMAIN = System.getProperty("bradania.server.staging", "staging.server.example");
		else if(DEVELOPMENT.equals(newServer))
			Constants.BASE_DOMAIN = System.getProperty("bradania.server", "dev.server.example");			
		else if(QA.equals(newServer))
			Constants.BASE_DOMAIN = System.getProperty("bradania.server.qa", "qa.server.example");
		// Runs after BASE_DOMAIN is set, so it sees the new domain.
		Constants.init(appCont.getCurrentViewActivity());
		
		currentSelection = newServer;
		
		appCont.signal(new ReloadMainFeedEvent(false));
	}
	
	private void handleLongClick(LogoButtonLongClickedEvent ambiguousEvent) {
			int i = 0;
			for(; i < items.length;++i){
				if(items[i].equalsIgnoreCase(currentSelection)) break;
			}
			// -1 tells setSingleChoiceItems to check no item when the current selection is not in
			// the list.
			if(i >= items.length) i = -1;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(appCont.getCurrentViewActivity());
			builder.setTitle("Pick a Server");
			builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// Each tap signals a switch and shows a toast. The listener never dismisses
			    	// the dialog.
			    	appCont.signal(new ServerSelectedEvent(items[item]));
			    	Toast.makeText(appCont.getCurrentViewActivity(), items[item], Toast.LENGTH_SHORT).show();
			    }
			});

			AlertDialog alert = builder.create();
			alert.show();
	}


	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
