/*
 * Stand-in for the Connatix player SDK's SetAutoQualityListener: told when setAutoQuality fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetAutoQualityListener {

    void onException(ElementsAPIException exception);
}
