/*
 * Stand-in for the Connatix player SDK's ToggleSubtitlesListener: told when toggleSubtitles fails.
 */
package com.cnx.connatixplayersdk.external;

public interface ToggleSubtitlesListener {

    void onException(ElementsAPIException exception);
}
