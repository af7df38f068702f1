/*
 * Stand-in for the Connatix player SDK's GetSubtitlesListener: gets the answer of getSubtitles, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

import java.util.List;

public interface GetSubtitlesListener {

    void onResult(List<Track> value);

    void onException(ElementsAPIException exception);
}
