/*
 * Stand-in for the Connatix player SDK's SetPostRollBreakListener: told when setPostRollBreak fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetPostRollBreakListener {

    void onException(BaseAPIException exception);
}
