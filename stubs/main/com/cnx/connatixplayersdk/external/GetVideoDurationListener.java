/*
 * Stand-in for the Connatix player SDK's GetVideoDurationListener: gets the answer of getVideoDuration, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetVideoDurationListener {

    void onResult(double value);

    void onException(ElementsAPIException exception);
}
