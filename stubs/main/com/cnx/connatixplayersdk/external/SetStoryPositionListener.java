/*
 * Stand-in for the Connatix player SDK's SetStoryPositionListener: told when setStoryPosition fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetStoryPositionListener {

    void onException(PlayspaceAPIException exception);
}
