/*
 * Stand-in for the Connatix player SDK's SetCtaLabelListener: told when setCtaLabel fails.
 */
package com.cnx.connatixplayersdk.external;

public interface SetCtaLabelListener {

    void onException(PlayspaceAPIException exception);
}
