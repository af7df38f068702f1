/*
 * Fetches sponsor splash metadata and downloads a new splash image when its fingerprint changes.
 * connectedProcess picks a scale: 3 for tablets, otherwise 0, 1 or 2 for low, medium or high
 * density. It then reads the text at Constants.SPONSOR_URL, expects four lines of
 * url|fingerprint|analyticsId, and takes the line at that scale. The three parts are stored in
 * UserDefaults, and a fingerprint that differs, ignoring case, starts an image download.
 * notConnectedProcess only recomputes the scale. All working values live in instance fields that
 * each call overwrites.
 */
package com.bradania.controller.controllers;

import android.util.DisplayMetrics;
import android.util.Log;

import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.UIEvents.AssetsManagerEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.download.UrlToFileOperation;
import com.bradania.download.UrlToImageOperation;
import com.bradania.download.UrlToImageOperationCallback;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.UserDefaults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class AssetsManagerController extends ConnectionAwareController implements UrlToImageOperationCallback{
	/**
	 * Holds only AssetsManagerEvent.
	 */
	private Set<Class<?>> events = new HashSet<Class<?>>();
	/**
	 * These fields keep only the values from the latest call.
	 */
	String splashUrl;
	String splashFingerprint;
	String prevSplashFingerprint;
	String splashAnalyticsId;
	String html;
	UserDefaults defs;
	String url;
	DisplayMetrics metrics;
	float screenDPI;
	int scale;

	public AssetsManagerController()
	{
		events.add(AssetsManagerEvent.class);
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}


	/**
	 * The completion hook is empty; a finished image download triggers nothing further.
	 */
	public void imageDidFinishDownload(UrlToImageOperation urlToImageOperation){}

	@Override
	public void connectedProcess(UIEvent event) {
		// Reset first, so any density other than the three checked keeps 0 and uses the first
		// line.
		scale = 0;

		defs = UserDefaults.getUserDefaults();
		// The default DENSITY_MEDIUM gives scale 1 when no density was stored.
		screenDPI = defs.getFloat("density", DisplayMetrics.DENSITY_MEDIUM);
		// Tablets ignore density and always use the fourth line.
		if (DeviceDetector.isTablet()) {
			scale = 3;
		} else {

			if (screenDPI == DisplayMetrics.DENSITY_LOW) {
				scale = 0;
			}
			else if (screenDPI == DisplayMetrics.DENSITY_MEDIUM) {
				scale = 1;
			}
			else if (screenDPI == DisplayMetrics.DENSITY_HIGH) {
				scale = 2;
			}
		}

		// Reset per call; if the fetch fails, "".split("\n") gives one element, which the length
		// check rejects.
		html = "";

		try {
			URL url = new URL(Constants.SPONSOR_URL);
			// try-with-resources closes the reader even when reading throws.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()))) {
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					// Each line gets its newline back; a\nb\nc\nd becomes a\nb\nc\nd\n, and split
					// drops the trailing empty string, giving 4.
					html = html + inputLine + "\n";
				}
			}
		} catch (MalformedURLException e) {
			// Errors are only logged, and html keeps what was read; a partial read with fewer than
			// four lines is rejected below.
			Log.e("AssetsManagerController", "Malformed URL", e);
		} catch (IOException e) {
			Log.e("AssetsManagerController", "IOException on the HTML", e);
		}

		// One line per density scale, each "url|fingerprint|analyticsId"
		String[] splashArr = html.split("\n");
		// Exactly four lines, one per scale 0 to 3, so splashArr[scale] is always in range.
		if (splashArr.length != 4) {
			Log.e("AssetsManagerController", "Error splitting assets");
		} else {
			// The pipe is escaped because split takes a regex, in which a bare | is alternation;
			// u|f|a gives three parts.
			String[] splashParts = splashArr[scale].split("\\|");
			// u|f and u|f|a|b fail, and so does u|f|, since split drops the trailing empty part.
			if (splashParts.length != 3) {
				Log.e("AssetsManagerController",
						"Error splitting splash parts or banner parts");
			} else {
				splashUrl = splashParts[0];
				splashFingerprint = splashParts[1];
				splashAnalyticsId = splashParts[2];

				// Read before the puts below; reading afterwards would always compare the new
				// value with itself.
				prevSplashFingerprint = defs.getString("splashFingerprint", "");
				// Stored even when no new image is downloaded, so these keys always reflect the
				// latest fetch.
				defs.putString("splashUrl", this.splashUrl);
				defs.putString("splashFingerprint", this.splashFingerprint);
				defs.putString("splashAnalyticsId", this.splashAnalyticsId);

				// The comparison ignores case, so ABC against abc counts as unchanged and skips
				// the download.
				if (prevSplashFingerprint.compareToIgnoreCase(splashFingerprint) != 0) {
					
					// The file name is fixed, so every splash download targets the same file under
					// this sponsor path.
					String path = FileManagerUtility.createPathForSponsorImage("splashInfo");
					UrlToFileOperation splashImageOp = new UrlToImageOperation(
							splashUrl, path + "/downloaded_splash_image.png", this);
					splashImageOp.execute();
				}
			}
		}
	}

	@Override
	public void notConnectedProcess(UIEvent event) {
		// Recomputes the scale the same way, but fetches nothing and changes no stored values.
		scale = 0;

		defs = UserDefaults.getUserDefaults();
		screenDPI = defs.getFloat("density", DisplayMetrics.DENSITY_MEDIUM);
		if (DeviceDetector.isTablet()) {
			scale = 3;
		} else {

			if (screenDPI == DisplayMetrics.DENSITY_LOW) {
				scale = 0;
			}
			else if (screenDPI == DisplayMetrics.DENSITY_MEDIUM) {
				scale = 1;
			}
			else if (screenDPI == DisplayMetrics.DENSITY_HIGH) {
				scale = 2;
			}

		}

	}
}
