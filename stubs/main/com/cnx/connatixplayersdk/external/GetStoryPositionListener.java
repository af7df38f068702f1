/*
 * Stand-in for the Connatix player SDK's GetStoryPositionListener: gets the answer of getStoryPosition, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetStoryPositionListener {

    void onResult(int value);

    void onException(PlayspaceAPIException exception);
}
