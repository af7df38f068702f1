/*
 * Stand-in for the Connatix player SDK's GetStoryTimelineListener: gets the answer of getStoryTimeline, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

import java.util.List;

public interface GetStoryTimelineListener {

    void onResult(List<Integer> value);

    void onException(PlayspaceAPIException exception);
}
