/*
 * Stand-in for the Connatix player SDK's SetSubtitleListener: told when setSubtitle fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetSubtitleListener {

    void onException(ElementsAPIException exception);
}
