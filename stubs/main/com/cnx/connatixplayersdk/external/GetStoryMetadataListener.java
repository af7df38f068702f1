/*
 * Stand-in for the Connatix player SDK's GetStoryMetadataListener: gets the answer of getStoryMetadata, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

import java.util.List;

public interface GetStoryMetadataListener {

    void onResult(List<StoryMetadata> value);

    void onException(PlayspaceAPIException exception);
}
