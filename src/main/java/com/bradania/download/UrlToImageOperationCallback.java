/*
 * Callback that receives a finished image operation, including any error it caught.
 */
package com.bradania.download;

public interface UrlToImageOperationCallback {
	public void imageDidFinishDownload(UrlToImageOperation image);
}
