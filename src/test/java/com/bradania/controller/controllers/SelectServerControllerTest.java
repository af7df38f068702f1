package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;

import org.junit.Test;

import host.BradaniaHost;

public class SelectServerControllerTest extends BradaniaTestSupport {

    @Test
    public void aLongPressOnTheLogoSwitchesTheServerAndReloads() {
        launch();
        ListView main = act.findViewById(R.id.mainStoryList);
        String stories = rows(main);

        act.findViewById(R.id.npLogoButton).performLongClick();
        AlertDialog picker = dialog();
        assertEquals("Pick a Server", shadowOf(picker).getTitle());
        shadowOf(picker).clickOnItem(3);
        assertEquals("qa.server.example", Constants.BASE_DOMAIN);
        assertEquals(0, main.getAdapter().getCount());

        // That host is not reachable here, so the reload falls back on the stored stories.
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        assertEquals(stories, rows(main));
    }
}
