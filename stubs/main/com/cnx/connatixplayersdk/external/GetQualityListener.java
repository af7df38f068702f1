/*
 * Stand-in for the Connatix player SDK's GetQualityListener: gets the answer of getQuality, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetQualityListener {

    void onResult(VideoQuality value);

    void onException(BaseAPIException exception);
}
