/*
 * Stand-in for the Connatix player SDK's PlayspaceAPIException: why a Playspace (story) command
 * failed.
 */
package com.cnx.connatixplayersdk.external;

public class PlayspaceAPIException extends BaseAPIException {

    public PlayspaceAPIException(String message) {
        super(message);
    }
}
