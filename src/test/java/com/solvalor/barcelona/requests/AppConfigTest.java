/*
 * Checks APIManager's app config fetch against ApiServerRule's local server. The config is fetched
 * once, saved together with its sections, read from the cache while fresh, fetched again after it
 * expires, and still read from the cache when the server fails. Each call is awaited with
 * ApiServerRule.await, and request counts on CONFIG_PATH show whether the network was used.
 */
package com.solvalor.barcelona.requests;

import com.solvalor.barcelona.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.util.BarcelonaResizableImageLoader;
import com.solvalor.barcelona.util.SectionLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Request path of the config on the test server; its request count tells a network fetch from
     * a cache read.
     */
    private static final String CONFIG_PATH = "/configs/bradania/android/phone/3.0";

    private void fetchConfigIfNecessary() throws Exception {
        // false leaves the decision to the freshness check, so a fresh cached config causes no
        // request.
        ApiServerRule.await(APIManager.<Object>fetchAppConfigIfNecessaryOrForcedFunction(false).apply(null));
    }

    @Test
    public void configIsFetchedSavedAndThenReadFromTheCache() throws Exception {
        fetchConfigIfNecessary();
        assertEquals(1, api.requestCount(CONFIG_PATH));

        AppConfig appConfig = AppConfig.readCachedAppConfig();
        assertEquals(api.server.getBaseUrl() + "lists", appConfig.getURI("list").toString());
        // Saving the config also hands its images URI to the shared image loader configuration.
        assertEquals(appConfig.getURI("images"), BarcelonaResizableImageLoader.sharedConfiguration.getImageServiceBaseURI());
        // saved with its sections
        Section local = ApiServerRule.await(new SectionLoader("news-local").loadSection());
        // Loading a section by id only works because the sections were saved along with the
        // config.
        assertEquals("Local", local.getTitle());
        assertEquals("Top Stories", ApiServerRule.await(AppConfig.getMainSectionAsync()).get().getTitle());

        // still fresh: read from the cache, no request
        fetchConfigIfNecessary();
        assertEquals(1, api.requestCount(CONFIG_PATH));
    }

    @Test
    public void expiredConfigIsRefetchedAndTheCacheServesWhenTheServerFails() throws Exception {
        fetchConfigIfNecessary();
        int fetched = api.requestCount(CONFIG_PATH);

        // Moves the looper clock 301 seconds on, past the point where the cached config counts as
        // fresh, as the extra request shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        fetchConfigIfNecessary();
        assertEquals(fetched + 1, api.requestCount(CONFIG_PATH));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // The request is still made and counted, but the fetch falls back to the cached config,
        // whose list URI is unchanged.
        api.server.failing = true;
        fetchConfigIfNecessary();
        assertEquals(fetched + 2, api.requestCount(CONFIG_PATH));
        assertEquals(api.server.getBaseUrl() + "lists", AppConfig.readCachedAppConfig().getURI("list").toString());
    }
}
