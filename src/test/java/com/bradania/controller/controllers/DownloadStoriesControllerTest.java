/*
 * Covers the download-all button. It shows a calculating dialog and reloads the feed, then asks
 * for confirmation with a size estimate, and after a positive tap stores the page, large image and
 * thumbnail of every story. A second test stops the server after launch, so the reload fails. The
 * user is told to go online, the calculating dialog closes and the wake lock taken at the click is
 * released.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.BradaniaHost;

public class DownloadStoriesControllerTest extends BradaniaTestSupport {

    /**
     * The fourteen story guids in the feed; each must end up with its three stored files.
     */
    private static final String[] GUIDS = {"1001", "1002", "1003", "1004", "1005", "2001", "2002", "2003", "2004",
            "3001", "3002", "3003", "4001", "4002"};

    @Test
    public void downloadAllReloadsEstimatesAndStoresEveryStory() {
        launch();
        act.findViewById(R.id.download_button).performClick();
        // The calculating dialog is already showing when the click returns, before any idling.
        assertEquals("Calculating Download Size", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // After the reload, fourteen stories without stored pages at 100 KB each.
        BradaniaHost.idleUntil(() -> dialog() != null && "Download All Stories".contentEquals(shadowOf(dialog()).getTitle()));
        // 14 stories × 100 KB = 1400 KB, shown as about 1.4 MB.
        assertEquals("You are about to download approximately 1.4 MB of stories. Are you sure?", shadowOf(dialog()).getMessage());
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);

        // Returns false at the first missing file, so the wait ends only when all 14 × 3 files
        // exist.
        BradaniaHost.idleUntil(() -> {
            for (String guid : GUIDS) {
                for (String file : new String[] {"/story.html", "/big.jpg", "/thumbnail.jpg"}) {
                    if (!new File(Constants.STORIES_DIRECTORY, guid + file).exists())
                        return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aFailedReloadEndsTheDownloadAndReleasesTheWakeLock() {
        launch();
        // Stopped after the first load, so only the reload that the download starts fails.
        server.stop();
        act.findViewById(R.id.download_button).performClick();
        // The latest dialog at this point is the calculating progress dialog.
        ProgressDialog calculating = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The wake lock is held as soon as the download starts.
        assertTrue(NPApplicationController.getInstance().getWakeLock().isHeld());

        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        assertEquals("Please note you must be online to download content.", shadowOf(dialog()).getMessage());
        assertFalse(calculating.isShowing());
        assertFalse(NPApplicationController.getInstance().getWakeLock().isHeld());
    }
}
