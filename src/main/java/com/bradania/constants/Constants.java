package com.bradania.constants;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bradania.R;

import java.io.File;

/**
 * App-wide constants. BASE_DOMAIN (host[:port], no scheme) comes from the "bradania.server"
 * setting and may be switched at runtime by the server selector; the other URLs are built from it
 * in init().
 */
public class Constants {

	/** Compared with the stored "lastAppVersion" before init() runs, so it must stay a constant. */
	public static final String VERSION = "2.0";

	public static String BASE_DOMAIN = System.getProperty("bradania.server", "dev.server.example");

	public static String ABOUT_URL;
	public static String SPONSOR_URL;
	public static String INTERSTITIAL_AD_URL;
	/** The last purge time, in seconds, is appended. */
	public static String KILLED_URL;
	/** "/" and the category image name are appended. */
	public static String LOGO_URL;
	/** The URL-encoded long link is appended. */
	public static String SHORTEN_URL;

	/**
	 * Story folders (one per guid), the shared assets, splashInfo and categoryImages all live in
	 * this one folder, so the purge skips the last two by name.
	 */
	public static String STORIES_DIRECTORY;
	public static String DOWNLOADED_INFORMATION;

	// Timer intervals in milliseconds
	public static final long TIMER_PURGE = 24 * 60 * 60 * 1000L;
	public static final long TIMER_RELOAD = 15 * 60 * 1000L;

	// Children of the main view flipper, in layout order
	public static final int MAIN_STORY_LIST = 0;
	public static final int SINGLE_CATEGORY_STORY_LIST = 1;
	public static final int SAVED_STORY_LIST = 2;
	public static final int CATEGORY_LIST = 3;
	public static final int ABOUT_VIEW = 4;
	public static final int STORY_WEB_VIEW = 5;
	public static final int SEARCH_VIEW = 6;
	public static final int SPONSOR_VIEW = 7;
	// Tablet only: the two carousel neighbours of the story web view
	public static final int PREVIOUS_WEB_VIEW = 8;
	public static final int NEXT_WEB_VIEW = 9;

	private static Context context;

	public static void init(Context con) {
		context = con.getApplicationContext();
		STORIES_DIRECTORY = context.getFilesDir().getAbsolutePath() + "/stories";
		DOWNLOADED_INFORMATION = STORIES_DIRECTORY;
		new File(STORIES_DIRECTORY).mkdirs();

		String base = "http://" + BASE_DOMAIN + "/apps/np.weml";
		ABOUT_URL = base + "/about";
		SPONSOR_URL = base + "/sponsor";
		INTERSTITIAL_AD_URL = base + "/interstitial";
		KILLED_URL = base + "/stories/killed?since=";
		LOGO_URL = base + "/logos";
		SHORTEN_URL = base + "/shorten?url=";
	}

	public static Animation SLIDE_IN_LEFT_TO_RIGHT() {
		return AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left_to_right);
	}

	public static Animation SLIDE_OUT_LEFT_TO_RIGHT() {
		return AnimationUtils.loadAnimation(context, R.anim.slide_out_from_left_to_right);
	}

	public static Animation SLIDE_IN_RIGHT_TO_LEFT() {
		return AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right_to_left);
	}

	public static Animation SLIDE_OUT_RIGHT_TO_LEFT() {
		return AnimationUtils.loadAnimation(context, R.anim.slide_out_from_right_to_left);
	}
}
