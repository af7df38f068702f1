/*
 * Stand-in for the Connatix player SDK's PlayListener: told when play fails.
 */
package com.cnx.connatixplayersdk.external;

public interface PlayListener {

    void onException(BaseAPIException exception);
}
