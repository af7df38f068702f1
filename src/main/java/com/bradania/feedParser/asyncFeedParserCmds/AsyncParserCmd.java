/*
 * Command contract: parse takes a URL string; getKey returns a string key.
 */
package com.bradania.feedParser.asyncFeedParserCmds;

public interface AsyncParserCmd {
	public void parse(String urlString);
	public String getKey();
}
