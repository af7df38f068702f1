/*
 * Stand-in for the Connatix player SDK's GetVideoIndexListener: gets the answer of getVideoIndex, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetVideoIndexListener {

    void onResult(int value);

    void onException(ElementsAPIException exception);
}
