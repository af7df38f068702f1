/*
 * Stand-in for the Connatix player SDK's GetStoryIdListener: gets the answer of getStoryId, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetStoryIdListener {

    void onResult(String value);

    void onException(PlayspaceAPIException exception);
}
