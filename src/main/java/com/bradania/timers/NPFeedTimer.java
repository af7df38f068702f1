package com.bradania.timers;

import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.FeedTimedOutEvent;
import com.bradania.view.NpViewManager;

/**
 * Watchdog for a feed load: started on creation, it signals FeedTimedOutEvent on the UI thread
 * unless cancelled in time.
 */
public class NPFeedTimer implements Runnable {

	private static final long TIMEOUT = 30000;

	public NPFeedTimer() {
		NpViewManager.getInstance().getHandler().postDelayed(this, TIMEOUT);
	}

	public void cancel() {
		NpViewManager.getInstance().getHandler().removeCallbacks(this);
	}

	public void run() {
		NPApplicationController.getInstance().signal(new FeedTimedOutEvent());
	}
}
