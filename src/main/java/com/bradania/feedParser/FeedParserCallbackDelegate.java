/*
 * Receives progress, completion and failure notices from a category feed parser.
 */
package com.bradania.feedParser;

public interface FeedParserCallbackDelegate {
	public void feedUpdate();
	public void feedParserDidFinish();
	public void feedParserDidFail(Exception e);
}
