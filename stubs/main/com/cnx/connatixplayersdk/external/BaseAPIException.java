/*
 * Stand-in for the Connatix player SDK's BaseAPIException: why a player command failed.
 */
package com.cnx.connatixplayersdk.external;

public class BaseAPIException extends Exception {

    public BaseAPIException(String message) {
        super(message);
    }
}
