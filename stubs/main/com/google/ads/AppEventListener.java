/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads): a DFP creative sends app events
 * (a name and an info string) to the app through this listener.
 */
package com.google.ads;

public interface AppEventListener {
    void onAppEvent(Ad ad, String name, String info);
}
