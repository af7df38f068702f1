/*
 * Declares one notice that hands over a string-keyed dictionary of downloaded results.
 */
package com.bradania.download;

import java.util.Dictionary;

public interface DownloadCallback {
	public void didFinishDownload(Dictionary<String, Object> imgMap);

}
