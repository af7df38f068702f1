/*
 * Stand-in for the Connatix player SDK's ToggleFullscreenListener: told when toggleFullScreen fails.
 */
package com.cnx.connatixplayersdk.external;

public interface ToggleFullscreenListener {

    void onException(ElementsAPIException exception);
}
