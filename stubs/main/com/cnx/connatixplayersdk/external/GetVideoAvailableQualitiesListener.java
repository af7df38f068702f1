/*
 * Stand-in for the Connatix player SDK's GetVideoAvailableQualitiesListener: gets the answer of getAvailableQualities, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

import java.util.List;

public interface GetVideoAvailableQualitiesListener {

    void onResult(List<VideoQuality> value);

    void onException(ElementsAPIException exception);
}
