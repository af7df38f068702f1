/*
 * Stand-in for the Connatix player SDK's GetVideoCurrentPositionListener: gets the answer of getVideoCurrentPosition, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetVideoCurrentPositionListener {

    void onResult(double value);

    void onException(ElementsAPIException exception);
}
