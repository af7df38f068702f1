/*
 * Stand-in for the Connatix player SDK's SetPreRollBreakListener: told when setPreRollBreak fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetPreRollBreakListener {

    void onException(BaseAPIException exception);
}
