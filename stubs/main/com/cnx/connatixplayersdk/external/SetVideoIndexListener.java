/*
 * Stand-in for the Connatix player SDK's SetVideoIndexListener: told when setVideoIndex fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetVideoIndexListener {

    void onException(ElementsAPIException exception);
}
