/*
 * Stand-in for the Connatix player SDK's SetQualityListener: told when setQuality fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetQualityListener {

    void onException(BaseAPIException exception);
}
