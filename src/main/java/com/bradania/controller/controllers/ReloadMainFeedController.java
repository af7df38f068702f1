/*
 * Rebuilds the main story feed: a ReloadMainFeedEvent clears the story list, the category list and
 * the category data, then signals LoadMainListEvent to load them again. The constructor subscribes
 * this controller to connection changes. A change to not connected raises a ReloadMainFeedEvent,
 * which comes back into process.
 */
package com.bradania.controller.controllers;

import com.bradania.busObj.CategoryManager;
import com.bradania.controller.ConnectionObserver;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.LoadMainListEvent;
import com.bradania.controller.UIEvents.ReloadMainFeedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.NpViewManager;

import java.util.HashSet;
import java.util.Set;

public class ReloadMainFeedController extends NPController implements ConnectionObserver {

	private Set<Class<?>> events = new HashSet<Class<?>>();

	public ReloadMainFeedController(){
		events.add(ReloadMainFeedEvent.class);
        EntropyConnectionManager manager = EntropyConnectionManager.getInstance(); 
        manager.subscribe(this);
	}

	@Override
	public void process(UIEvent ambiguousEvent) {
		if (ambiguousEvent instanceof ReloadMainFeedEvent) {
			ReloadMainFeedEvent reloadEvent = (ReloadMainFeedEvent) ambiguousEvent;
			NPApplicationController act = NPApplicationController.getInstance();
			// A reload asked for while a feed is already loading is dropped, so a connection drop
			// during a load does not start a second one.
			if (!act.isCurrentlyLoadingFeed()) {
				NpViewManager viewManager = NpViewManager.getInstance();
				if(act.didJustComeFromBackground())
					viewManager.showSplash();
				// The data is cleared before the notify calls so the lists redraw empty; the
				// reloadForDownload flag is passed on unchanged to the load.
				viewManager.getMainListView().removeAllData();
				viewManager.getCategoryList().removeAllData();
				CategoryManager.getInstance().removeAllData();
				viewManager.getMainListView().notifyDataSetChanged();
				viewManager.getCategoryList().notifyDataSetChanged();
				act.signal(new LoadMainListEvent(reloadEvent.isReloadForDownload()));
			}
		}

	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

	@Override
	//when the state changes to not connected refresh the story list
	public void connectionStateChanged(String newState) {
		if (newState.equals(EntropyConnectionManager.NOT_CONNECTED)) {
			appCont.signal(new ReloadMainFeedEvent(false));
		}
	}

}
