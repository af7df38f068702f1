package com.bradania.timers;

import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.ApplicationTimerFiredEvent;
import com.bradania.view.NpViewManager;

/**
 * The app's periodic tick: signals ApplicationTimerFiredEvent on the UI thread, then posts itself
 * again.
 */
public class NPAppTimer implements Runnable {

	/** Same period as the first run, which NPApplicationController schedules. */
	private static final long PERIOD = 180000;

	public void run() {
		NPApplicationController.getInstance().signal(new ApplicationTimerFiredEvent());
		NpViewManager.getInstance().getHandler().postDelayed(this, PERIOD);
	}
}
