/*
 * Drives the sections tab of MainActivity: it selects the tab, waits for six section rows and
 * checks their titles and the toolbar. It then opens a section of each kind and checks the
 * DynamicPresentationActivity it starts: a list id gives a story list, a url gives a web page, and
 * F2 apps give the markets page. The main and sections fields are set in the test before open is
 * called. open clicks a row by title, takes started intents until the DynamicPresentationActivity
 * one, and sets that activity up. Last, pressing back on the markets screen finishes it and leaves
 * the sections list as it was.
 */
package com.solvalor.barcelona.fragments;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.DynamicPresentationActivity;
import com.solvalor.barcelona.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionsTabTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private MainActivity main;
    private RecyclerView sections;

    private static String toolbarTitle(View screen) {
        // Reads the shared toolbar title view from any screen's view tree.
        return ((TextView) screen.findViewById(R.id.barcelona_toolbar_container_title_text_view)).getText().toString();
    }

    /**
     * Reads only the rows the RecyclerView has laid out, which covers all six sections in this
     * test.
     */
    private List<String> sectionTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            titles.add(((TextView) sections.getChildAt(i).findViewById(R.id.cell_section_title_text_view)).getText().toString());
        }
        return titles;
    }

    /** Taps the section's row and starts the screen it asks for. */
    private DynamicPresentationActivity open(String title) {
        // The title must be among the rows shown; indexOf gives -1 otherwise, and getChildAt(-1)
        // returns null.
        sections.getChildAt(sectionTitles().indexOf(title)).performClick();
        Intent intent;
        do {
            // the splash screen and the launch interstitial were started before
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(DynamicPresentationActivity.class.getName()));
        // The started intent is only recorded, so the activity is built from it here.
        return Robolectric.buildActivity(DynamicPresentationActivity.class, intent).setup().get();
    }

    @Test
    public void theSectionsTabListsTheSectionsAndEachOpensWhatItHolds() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.activity_main_tab_bar)).setSelectedItemId(R.id.tab_bar_sections);
        sections = main.findViewById(R.id.fragment_sections_recycler_view);
        // Polls until all six sections are bound, since they arrive after the tab is selected.
        idleUntil(() -> sections.getChildCount() == 6);
        assertEquals(List.of("NEWS", "LOCAL", "SPORTS", "OPINION", "MARKETS OVERVIEW", "WATCHLIST"), sectionTitles());
        // The tab shows its own name in the toolbar.
        assertEquals("SECTIONS", toolbarTitle(main.getWindow().getDecorView()));

        // a section with a list id: its stories
        final DynamicPresentationActivity local = open("LOCAL");
        final RecyclerView stories = local.findViewById(R.id.storyListView);
        idleUntil(() -> stories.getChildCount() == 2);
        assertEquals("Storm warning for the weekend",
                ((TextView) stories.getChildAt(1).findViewById(R.id.headline)).getText().toString());
        // The opened list's toolbar shows the section name as "Local", not the row's upper-case
        // "LOCAL".
        assertEquals("Local", toolbarTitle(local.getWindow().getDecorView()));

        // a section with a url: the web page
        DynamicPresentationActivity opinion = open("OPINION");
        WebView page = opinion.findViewById(R.id.fragment_navigable_web_view);
        // A url section loads its page by URL straight away, so no waiting is needed before
        // reading it.
        assertEquals("https://www.newsapp.example/opinion/", shadowOf(page).getLastLoadedUrl());
        // The web screen's toolbar shows the page's host.
        assertEquals("newsapp.example", toolbarTitle(opinion.getWindow().getDecorView()));

        // a section with F2 apps: the markets page with its apps
        DynamicPresentationActivity markets = open("MARKETS OVERVIEW");
        final WebView apps = markets.findViewById(R.id.fragment_f2_web_view);
        idleUntil(() -> shadowOf(apps).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(apps).getLastLoadDataWithBaseURL().data;
        // The markets page's HTML must register the apps with F2.registerApps and this exact JSON
        // array.
        assertTrue(html, html.contains("F2.registerApps([{\"appId\":\"market-overview\",\"context\":{\"symbols\":\"TSX,DJIA\"}}]);"));

        // back returns to the sections tab
        markets.onBackPressed();
        // Back finishes the markets screen instead of navigating inside it.
        assertTrue(markets.isFinishing());
        // The sections list underneath still holds its six rows.
        assertEquals(6, sections.getChildCount());
    }
}
