/*
 * Stand-in for the Connatix player SDK's GetVideoDetailsListener: gets the answer of getVideoDetails, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetVideoDetailsListener {

    void onResult(VideoDescription value);

    void onException(ElementsAPIException exception);
}
