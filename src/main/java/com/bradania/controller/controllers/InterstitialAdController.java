/*
 * Drives interstitial ads in response to three events. One fetches the minimum gap between ads, in
 * seconds, from a server and stores it in UserDefaults in milliseconds. Story selections use that
 * gap, a count of stories read and the time of the last ad, all kept in UserDefaults, to decide
 * whether to load an ad targeted at the story's category. Hiding the splash screen loads an
 * "/index" ad, and nothing is done while offline.
 */
package com.bradania.controller.controllers;

import android.util.Log;

import com.bradania.busObj.Category;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.DownloadInterstitialAdTimeEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.utilities.UserDefaults;
import com.bradania.view.UIEvents.SplashHideEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InterstitialAdController extends ConnectionAwareController {
    /**
     * Ad unit of the interstitial object created for story selections; a new object is created
     * only when the unit changes. It starts empty, so the first qualifying story always creates
     * one.
     */
    private String lastAdUnit = "";
    private Set<Class<?>> events;
	public InterstitialAdController() {
		events = new HashSet<Class<?>>();
		events.add(DownloadInterstitialAdTimeEvent.class);
		events.add(StorySelectedEvent.class);
		events.add(SplashHideEvent.class);
	}
	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		if (ambiguousEvent instanceof DownloadInterstitialAdTimeEvent) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(Constants.INTERSTITIAL_AD_URL);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// append response
				String responseText =  inputStreamToString(response.getEntity().getContent()).toString().trim();
				// Parse Response
				int interstitialTime = Integer.parseInt(responseText);
				// Expected value is in seconds. Convert to miliseconds
				interstitialTime = interstitialTime * 1000;
				// 120 seconds become 120000 ms; a zero or negative result leaves the stored time
				// unchanged.
				if (interstitialTime > 0) {
					UserDefaults defs = UserDefaults.getUserDefaults();
					defs.putInt("interstitialAdTime", interstitialTime);
				}
			} catch (ClientProtocolException e) {
				// Quit if we can't fetch the timer
			} catch (IOException e) {
				// Quit if we can't fetch the timer
			} catch (NumberFormatException e) {
				Log.e("BradaNia", "InterstitialAdController: Could not convert the ad time to an interger; Invaild format");
			} finally {
				// Closes the response and its connection.
				httpClient.getConnectionManager().shutdown();
			}
		} else if (ambiguousEvent instanceof StorySelectedEvent) {
			StorySelectedEvent sSevent = (StorySelectedEvent)ambiguousEvent;
			Story s = sSevent.getStory();
			
			// Get defaults from userdefaults object
			UserDefaults defs = UserDefaults.getUserDefaults();
			// Story selections counted up to 4; the default of 0 means none yet.
			int numStories = defs.getInt("interstitialAdStories", 0);
			long now = new Date().getTime();
			long lastInterstitial = defs.getLong("lastInterstitialAd", 0);
			// 100000 ms applies until a fetched or doubled time has been stored.
			int interstitialTime = defs.getInt("interstitialAdTime", 100000);
			Category cat = s.getParentCategory();
			String adUnit;
			Map<String, Object> extras = new HashMap<String, Object>();
			// Stories without a category get fixed search targeting.
			if (cat == null) {
				adUnit = "/search";
				extras.put("ck", "search");
				extras.put("sck", null);
				extras.put("imp", "search");
				extras.put("cnt", "news");
				extras.put("page", "story");				
			} else {
				// E.g. adUnit2 "news" and adUnit3 "local" give "/news/local"; a null or empty
				// adUnit3 gives "/news".
				adUnit = "/" + cat.getAdUnit2() + 
						((cat.getAdUnit3() == null || cat.getAdUnit3().equals("")) ? "" : ("/" + cat.getAdUnit3()));
				extras.put("ck", cat.getCk());
				extras.put("sck", cat.getSck());
				extras.put("imp", cat.getImp());
				extras.put("cnt", cat.getCnt());
				extras.put("page", "story");
			}
			// The fourth selection (stored count 3) always loads an ad and starts the timer; later
			// selections load one only once interstitialTime has passed since the last ad.
			if (numStories == 3) {
				// Reset Timer
				defs.putLong("lastInterstitialAd", new Date().getTime());
				// get new adUnit
				if (adUnit.compareTo(lastAdUnit) != 0) {
					viewMan.newInterstitialAd(adUnit);
					lastAdUnit = adUnit;
				}
				viewMan.getInterstitialAd().loadAd(appCont.getAdRequest(extras));
			} else if (numStories > 3 && now - lastInterstitial >= interstitialTime) {
				// Reset Timer
				defs.putLong("lastInterstitialAd", new Date().getTime());
				// Double Ad Viewing Timer (max 3200000 miliseconds)
				if ((interstitialTime * 2) <= 3200000) {
					defs.putInt("interstitialAdTime", interstitialTime * 2);
				}
				// get new adUnit
				if (adUnit.compareTo(lastAdUnit) != 0) {
					viewMan.newInterstitialAd(adUnit);
					lastAdUnit = adUnit;
				}
				viewMan.getInterstitialAd().loadAd(appCont.getAdRequest(extras));
			}
			// update numStories if less then four
			if (numStories < 4) {
				defs.putInt("interstitialAdStories", numStories + 1);
			}
		} else if (ambiguousEvent instanceof SplashHideEvent) {
			// Just show the Index ad
			Map<String, Object> extras = new HashMap<String, Object>();
			String adUnit = "/index";
			extras.put("ck", "index");
			extras.put("sck", null);
			extras.put("imp", "index");
			extras.put("cnt", "news");
			extras.put("page", "index");
			// The index ad always gets a new interstitial object and leaves lastAdUnit unchanged.
			viewMan.newInterstitialAd(adUnit);
			viewMan.getInterstitialAd().loadAd(appCont.getAdRequest(extras));
		}
	}

	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
		// There is nothing to do here
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}
	
	/**
	 * If a read error occurs, the text read up to that point is returned.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) { 
			  total.append(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return full string
		return total;
	}

}
