/*
 * Stand-in for the Connatix player SDK's DisableAdvertisingListener: told when disableAdvertising fails.
 */
package com.cnx.connatixplayersdk.external;

public interface DisableAdvertisingListener {

    void onException(BaseAPIException exception);
}
