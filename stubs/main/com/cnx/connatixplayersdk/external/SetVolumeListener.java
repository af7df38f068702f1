/*
 * Stand-in for the Connatix player SDK's SetVolumeListener: told when setVolume fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetVolumeListener {

    void onException(BaseAPIException exception);
}
