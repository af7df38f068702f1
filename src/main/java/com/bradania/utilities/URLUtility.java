package com.bradania.utilities;

import android.util.Log;

import com.bradania.constants.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Link helpers for sharing.
 */
public class URLUtility {

	/**
	 * Asks the shortening service for a short form of the link; any failure gives the link back
	 * unchanged, so sharing still works.
	 */
	public static String getBitlyURL(String longUrl) {
		try {
			// The long link is encoded so its own ? and & stay inside the one query value.
			URL url = new URL(Constants.SHORTEN_URL + URLEncoder.encode(longUrl, "UTF-8"));
			// Blocks on the network; only the first line of the reply is used.
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			String shortUrl = in.readLine();
			in.close();
			if (shortUrl != null && shortUrl.trim().length() > 0)
				return shortUrl.trim();
		} catch (Exception e) {
			Log.e("BradaNia", "URLUtility could not shorten " + longUrl, e);
		}
		return longUrl;
	}
}
