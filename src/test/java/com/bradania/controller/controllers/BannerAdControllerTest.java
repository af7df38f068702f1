/*
 * Checks the ad units and targeting extras the banner and interstitials are given as sections
 * change. After launch the banner targets the index unit and an interstitial has been shown once.
 * Opening City switches the banner to the city unit, opening a fourth story shows an interstitial
 * for that story's section, and the close button hides the banner. A second test sends a "click"
 * app event from the banner and checks that its page opens in the sponsor view and that closing
 * the view returns to the main list.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.ads.doubleclick.DfpExtras;

import org.junit.Test;

import java.util.Map;

public class BannerAdControllerTest extends BradaniaTestSupport {

    /**
     * Section paths are added to this prefix, such as "/index" for the main list and "/news/city"
     * for City.
     */
    private static final String UNIT = "/YOUR_DFP_NETWORK_CODE/bradania";

    @Test
    public void theBannerFollowsTheSectionShownAndTheInterstitialsComeAtTheirTimes() {
        launch();
        View banner = act.findViewById(R.id.bannerLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(UNIT + "/index", banner().getAdUnitId());
        assertEquals("index", lastExtras(banner()).get("ck"));
        assertEquals("print", lastExtras(banner()).get("nk"));
        assertEquals(UNIT + "/index", viewMan.getInterstitialAd().getAdUnitId());
        // One interstitial has already been shown by the end of launch.
        assertEquals(1, viewMan.getInterstitialAd().shown);

        ListView main = act.findViewById(R.id.mainStoryList);
        clickRow(main, "City");
        // Read once so that both extras below come from the same request.
        Map<String, Object> extras = lastExtras(banner());
        assertEquals(UNIT + "/news/city", banner().getAdUnitId());
        assertEquals("city", extras.get("sck"));
        assertEquals("index", extras.get("page"));

        // The stories opened are counted; the fourth brings an interstitial for its section.
        act.onBackPressed();
        // Each story is opened from the main list and closed again; the interstitial is read after
        // the loop, so it is the one for the fourth story, Snowstorm, under the top-stories unit.
        for (String story : new String[] {"Hockey club", "Marathon route", "Local swimmer", "Snowstorm"}) {
            clickRow(main, story);
            act.onBackPressed();
        }
        InterstitialAd interstitial = viewMan.getInterstitialAd();
        assertEquals(UNIT + "/news/top", interstitial.getAdUnitId());
        assertEquals(1, interstitial.shown);

        act.findViewById(R.id.bannerClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void anAdClickOpensItsPageInTheSponsorView() {
        launch();
        String page = server.base() + "/about";
        // Acts as the ad sending a "click" event whose data is the page URL.
        banner().getAppEventListener().onAppEvent(banner(), "click", page);
        assertEquals(Constants.SPONSOR_VIEW, shownView());
        assertEquals(page, shadowOf((WebView) act.findViewById(R.id.adWebView)).getLastLoadedUrl());

        act.findViewById(R.id.adWebClose).performClick();
        assertEquals(Constants.MAIN_STORY_LIST, shownView());
        // The banner still holds at least one ad request after the sponsor view closes.
        assertTrue(banner().requests.size() > 0);
    }

    private AdView banner() {
        // The banner is taken as the first child of the ad container; any other view there would
        // fail the cast.
        return (AdView) ((ViewGroup) act.findViewById(R.id.adContainer)).getChildAt(0);
    }

    private static Map<String, Object> lastExtras(AdView ad) {
        // Takes the last request's network extras; its DfpExtras map holds the targeting keys the
        // tests check, such as ck, nk, sck and page.
        return ((DfpExtras) ad.requests.get(ad.requests.size() - 1).getNetworkExtras()).getExtras();
    }
}
