/*
 * Stand-in for the Connatix player SDK's SetMacrosListener: told when setMacros fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetMacrosListener {

    void onException(BaseAPIException exception);
}
