/*
 * Stand-in for the Connatix player SDK's SetLayoutListener: told when setLayout fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetLayoutListener {

    void onException(PlayspaceAPIException exception);
}
