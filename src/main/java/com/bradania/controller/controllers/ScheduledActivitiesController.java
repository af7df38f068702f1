/*
 * Checks elapsed time on each app resume or timer event and fires the due periodic events through
 * the application controller's signal method. It acts only while the app is in the foreground and
 * no feed load is running. Two timestamps kept in UserDefaults decide which events are due.
 */
package com.bradania.controller.controllers;

import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.ApplicationResumedEvent;
import com.bradania.controller.UIEvents.ApplicationTimerFiredEvent;
import com.bradania.controller.UIEvents.DownloadInterstitialAdTimeEvent;
import com.bradania.controller.UIEvents.PurgeKilledStoriesEvent;
import com.bradania.controller.UIEvents.PurgeOldStoriesEvent;
import com.bradania.controller.UIEvents.ReloadMainFeedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.utilities.UserDefaults;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the periodic purges (killed and old stories), interstitial-ad and feed-reload checks whenever
 * the app resumes or its timer fires.
 */
public class ScheduledActivitiesController extends NPController {
	/**
	 * Event types this controller subscribes to, filled once in the constructor and returned by
	 * getEvents.
	 */
	private Set<Class<?>> events      = new HashSet<Class<?>>();
	
	public ScheduledActivitiesController(){
		events.add(ApplicationResumedEvent.class);
		events.add(ApplicationTimerFiredEvent.class);
	}

	@Override
	public void process(UIEvent ambiguousEvent) {
		NPApplicationController act = NPApplicationController.getInstance();
		// In the background nothing is checked, so due work waits for the next resume or timer
		// event.
		if(act.inForeground()){
		
			UserDefaults defs = UserDefaults.getUserDefaults();
			long now          = new Date().getTime();
			// The default 0 makes now minus the stamp as large as the current epoch time, so a
			// missing key counts as overdue on the first check. This method only reads both stamps
			// and never writes them.
			long timerLastPurge =  defs.getLong("timerLastPurge", 0L);
			long timerLastReload = defs.getLong("timerLastReload", 0L);
			
			// A feed load in progress skips every event, including the purge.
			if(!act.isCurrentlyLoadingFeed()){
				if (now - timerLastPurge > Constants.TIMER_PURGE){
					// Killed stories first: that request asks for those killed since the last purge.
					NPApplicationController.getInstance().signal(new PurgeKilledStoriesEvent());
					NPApplicationController.getInstance().signal(new PurgeOldStoriesEvent());
				}
				// This uses the same purge timestamp and limit, so the ad-time download is due on
				// exactly the cycles that purge.
				if (now - timerLastPurge > Constants.TIMER_PURGE){
					NPApplicationController.getInstance().signal(new DownloadInterstitialAdTimeEvent());
				}
				
				if (now - timerLastReload > Constants.TIMER_RELOAD){
					act.signal(new ReloadMainFeedEvent(false));	
				}					
			}
				
		}
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
