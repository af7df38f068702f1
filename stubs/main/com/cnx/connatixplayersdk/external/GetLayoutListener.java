/*
 * Stand-in for the Connatix player SDK's GetLayoutListener: gets the answer of getLayout, or why it failed.
 */
package com.cnx.connatixplayersdk.external;

public interface GetLayoutListener {

    void onResult(StoryLayout value);

    void onException(PlayspaceAPIException exception);
}
