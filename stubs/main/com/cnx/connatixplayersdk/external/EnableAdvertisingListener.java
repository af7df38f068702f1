/*
 * Stand-in for the Connatix player SDK's EnableAdvertisingListener: told when enableAdvertising fails.
 */
package com.cnx.connatixplayersdk.external;

public interface EnableAdvertisingListener {

    void onException(BaseAPIException exception);
}
