/*
 * Stand-in for the Connatix player SDK's ElementsAPIException: why an Elements player command
 * failed.
 */
package com.cnx.connatixplayersdk.external;

public class ElementsAPIException extends BaseAPIException {

    public ElementsAPIException(String message) {
        super(message);
    }
}
