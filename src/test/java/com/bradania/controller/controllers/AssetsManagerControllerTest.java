/*
 * Starts the app twice. The first start downloads the splash image, keeps the sponsor fingerprint
 * and stores the shared stylesheet. The activity is then destroyed and the last asset update is
 * set to two minutes ago. The second start shows the stored sponsor image at once and requests the
 * sponsor description again, but fetches neither the splash image nor the stylesheet.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;
import com.bradania.utilities.UserDefaults;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import host.BradaniaHost;

public class AssetsManagerControllerTest extends BradaniaTestSupport {

    @Test
    public void theSponsorImageAndTheAssetsAreFetchedOnceAndUsedOnTheNextStart() throws Exception {
        start(true);
        idleFor(3);
        File image = new File(Constants.STORIES_DIRECTORY, "splashInfo/downloaded_splash_image.png");
        BradaniaHost.idleUntil(image::exists);
        // The stored image must match the test resource splash.png byte for byte.
        assertArrayEquals(getClass().getResourceAsStream("/bradania/splash.png").readAllBytes(), Files.readAllBytes(image.toPath()));
        // The sponsor file's mdpi line: the fingerprint is kept to skip the next download.
        assertEquals("sponsor-mdpi", UserDefaults.getUserDefaults().getString("splashAnalyticsId", ""));
        // The channel description named a stylesheet the stored pages share.
        BradaniaHost.idleUntil(() -> new File(Constants.STORIES_DIRECTORY, "story.css").exists());

        controller.pause().stop().destroy();
        // Assets are fetched once a day: two minutes later they are not fetched again.
        UserDefaults.getUserDefaults().putLong("lastAssetUpdate", System.currentTimeMillis() - 2 * 60 * 1000);
        // Cleared so the assertions below see only the second start's requests.
        server.requests.clear();
        start(true);
        // Checked before any idling, so the drawable can only come from the stored file.
        assertNotNull(((ImageView) act.findViewById(R.id.sponsor)).getDrawable());
        idleFor(3);
        assertTrue(server.requests.contains("/apps/np.weml/sponsor"));
        assertFalse(server.requests.contains("/apps/np.weml/splash/splash.png"));
        // Waiting for the feed request and then for the load to end means the stylesheet would
        // already have been requested if the app were going to fetch it.
        BradaniaHost.idleUntil(() -> server.requests.contains("/apps/np.weml/stories/feed"));
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        assertFalse(server.requests.contains("/apps/np.weml/assets/story.css"));
    }
}
