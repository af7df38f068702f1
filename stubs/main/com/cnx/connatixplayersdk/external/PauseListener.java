/*
 * Stand-in for the Connatix player SDK's PauseListener: told when pause fails.
 */
package com.cnx.connatixplayersdk.external;

public interface PauseListener {

    void onException(BaseAPIException exception);
}
