/*
 * Builds the about and font-size activities directly with Robolectric and reads what they show. It
 * covers the about screen's texts, and the HTML of the font-size sample page before and after a
 * size is chosen. Choosing a size updates the open page through evaluated JavaScript and stores
 * the size. A newly built screen then renders its HTML with the stored size's class.
 */
package com.solvalor.barcelona.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvalor.barcelona.R;
import com.solvalor.barcelona.util.FontSizeChanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndFontSizeTest {

    @Test
    public void aboutShowsThePaperAndTheAppVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", text(about, R.id.barcelona_toolbar_container_title_text_view));
        assertTrue(text(about, R.id.cell_about_paper_detail_text_view).startsWith("The Bradania app brings you"));
        assertEquals("Bradania 6.0.10", text(about, R.id.cell_about_paper_version_text_view));
    }

    @Test
    public void chosenSizeIsShownOnTheSampleAndStoredForStories() {
        FontSizeActivity fontSize = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        WebView webView = fontSize.findViewById(R.id.activity_font_size_web_view);
        String sample = shown(webView);
        assertTrue(sample.contains("City council approves new transit line"));
        // Before any choice the class is story-content followed by a space and an empty size part;
        // after LARGE it becomes story-content font-large.
        assertTrue(sample.contains("class=\"story-content \""));
        assertTrue(sample.contains("color: #222222;"));

        fontSize.findViewById(R.id.inline_font_size_changer_large).performClick();
        // The open page is changed in place by JavaScript that sets the class, not by loading it
        // again.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("'story-content font-large'"));
        // The choice is stored at once, which is what the second screen below reads.
        assertEquals(FontSizeChanger.FontSize.LARGE, FontSizeChanger.getStoredFontSize().get());

        // the screen opens again at the stored size
        fontSize = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        webView = fontSize.findViewById(R.id.activity_font_size_web_view);
        assertTrue(shown(webView).contains("class=\"story-content font-large\""));
    }

    /** The page the web view shows: loadData's text becomes a data: URL, where '#' ends it and '%' escapes. */
    private static String shown(WebView webView) {
        // Text given to loadDataWithBaseURL is taken as it is; only loadData text needs decoding.
        if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        // The part after data: is taken still encoded, then Uri.decode turns escapes such as %23
        // back into #. The text/html, prefix stays at the front, which the contains checks ignore.
        return Uri.decode(Uri.parse("data:text/html," + shadowOf(webView).getLastLoadData().data).getEncodedSchemeSpecificPart());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
