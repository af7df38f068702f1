/*
 * Callback that receives a finished text operation, including any error it caught.
 */
package com.bradania.download;

public interface UrlToTextOperationCallback {
	public void textDidFinishDownload(UrlToTextOperation aText);
}
