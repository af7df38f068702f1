package com.bradania.controller;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Tells tablets from phones by the screen size class: large and xlarge screens are tablets.
 */
public class DeviceDetector {

	private static DeviceDetector instance;
	/** Static so background threads (the feed parsers) can read it without the activity. */
	private static boolean tablet = false;

	private DeviceDetector() {
	}

	public static DeviceDetector getInstance() {
		if (instance == null) {
			instance = new DeviceDetector();
		}
		return instance;
	}

	public void detectDevice(Activity act) {
		int size = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTablet() {
		return tablet;
	}
}
