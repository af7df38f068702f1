/*
 * Checks that BarcelonaInstanceIdService's onNewToken writes a log line naming the new token, by
 * scanning every message Robolectric's ShadowLog captured.
 */
package com.solvalor.barcelona.firebase;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BarcelonaInstanceIdServiceTest {

    @Test
    public void newPushTokenIsLogged() {
        Robolectric.setupService(BarcelonaInstanceIdService.class).onNewToken("token-42");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Accumulates with OR so a matching entry anywhere in the log passes.
            logged |= item.msg.equals("Refreshed token: token-42");
        }
        assertTrue(logged);
    }
}
