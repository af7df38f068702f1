package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.util.FontSizeChanger;
import com.solvalor.barcelona.util.Util;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;

/**
 * Shows a sample article in a WebView, rendered from the article template, with the inline
 * font-size picker above it so the user can preview text sizes.
 */
public class FontSizeActivity extends BarcelonaActivity {

    ViewGroup inlineFontViewer;
    String mainContentHtml;
    RelativeLayout mainLayout;
    /**
     * This field hides the inherited sharedPreferences; the one assigned in onCreate is this
     * class's own, and the base class fills its separate field.
     */
    SharedPreferences sharedPreferences;

    public static Intent createIntent(Context context) {
        return new Intent(context, FontSizeActivity.class);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + getClass().getName());
        setContentView(R.layout.activity_font_size);
        mainLayout = findViewById(R.id.activity_font_size_root_layout);

        getWindow().getDecorView().setBackgroundColor(ColorRef.SETTINGS_FONT_SIZE_UNSELECTED_BACKGROUND.get());

        //Find our web view

        webView = findViewById(R.id.activity_font_size_web_view);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // Tell the browser we want to allow JavaScript - cause we'd like the hipster template to work please
        webView.getSettings().setJavaScriptEnabled(true);

        inlineFontViewer = findViewById(R.id.inline_font_size_view);

        // configureWebView runs configureContent first, which needs webView and inlineFontViewer
        // to be assigned above.
        configureWebView();
        configureToolbar();

        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finish " + getClass().getName());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());

        // Reads DARK_MODE through this class's own field; the light fallback is plain white rather
        // than a ColorRef colour.
        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            mainLayout.setBackgroundColor(Color.BLACK);
        }else{
            mainLayout.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * configureContent must run before the template map is built, because it sets mainContentHtml,
     * which buildTemplateMap reads.
     */
    private void configureWebView() {


        configureContent();

        // Load our template from R.raw.article_detail out of our resources. If this fails we cannot proceed and
        // return without loading anything.
        final String template;
        try {
            template = Util.readRawResource(BarcelonaApplication.getApplication().getApplicationContext(), R.raw.article_detail, "UTF-8");
        } catch (Throwable e) {
            Log.exception(e, "Error reading R.raw.article_detail");
            return;
        }

        // Configure our Mustache renderer and pass it the template.
        Mustache.Compiler compiler = Mustache.compiler();
        // A template that fails to read returns early above, so the WebView stays empty; compile
        // and execute are not guarded.
        Template mustacheTemplate = compiler.compile(template);

        // Build the map we need to convert stuff in the template to our desired values.
        final Map<String, String> templateArgs;
            // buildTemplateMap throws a RuntimeException if the story CSS cannot be read, which
            // ends onCreate with an exception.
            templateArgs = buildTemplateMap();

        // Execute the template merge
        final String finalHTMLResponse = mustacheTemplate.execute(templateArgs);

        // Load the rendered HTML into the web view.
        // Loaded as is, not as a data: URL, where the CSS colours' '#' would end the page.
        webView.loadDataWithBaseURL(null, finalHTMLResponse, "text/html", "utf-8", null);
    }

    /**
     * Wires the font-size picker to the WebView with a caption and no separator, gradient, spacer
     * or container, then loads the sample article HTML from resources.
     */
    private void configureContent(){
        final ViewGroup fontAdjusterView = inlineFontViewer;
        final WebView articleDetailWebView = webView;
        final Integer selectedBackgroundColor = ColorRef.SETTINGS_FONT_SIZE_SELECTED_BACKGROUND.get();
        final Integer unselectedBackgroundColor = ColorRef.SETTINGS_FONT_SIZE_UNSELECTED_BACKGROUND.get();
        final Boolean showCaption = true;
        final String captionText = webView.getContext().getResources().getString(R.string.activity_font_size_changer_caption);
        final Typeface captionFont = FontRef.CTA_TITLE_LABEL.get();
        final Integer captionTextColor = ColorRef.STORY_DETAIL_HEADLINE.get();
        final float captionTextSize = FontSizeRef.CTA_TITLE_LABEL.get();
        final int ctaCellBackgroundColor = ColorRef.CTA_CELL_BACKGROUND.get();
        Boolean showTopSeparator = false;
        Boolean showTopGradient = false;
        Boolean showUpperSpacer = false;
        Boolean showContainer = false;
        FontSizeChanger.configureInlineFontView(fontAdjusterView, articleDetailWebView, selectedBackgroundColor, unselectedBackgroundColor, showCaption, captionText, captionFont, captionTextColor, captionTextSize, ctaCellBackgroundColor, showTopSeparator, showTopGradient, showUpperSpacer, showContainer);

        this.mainContentHtml = getResources().getString(R.string.activity_font_size_changer_fake_article);

    }

    private Map<String, String> buildTemplateMap(){
        // Load our story body CSS resource
        final String storyBodyCss;
        try {
            storyBodyCss = Util.readRawResource(BarcelonaApplication.getApplication().getApplicationContext(), R.raw.story_body, "UTF-8");
        } catch (Throwable e) {
            Log.exception(e, "Error reading R.raw.story_body");
            throw new RuntimeException(e);
        }
        StringBuilder mainContentHeaderBodyStringBuilder = new StringBuilder();

        // The template is always rendered for the phone device class.
        final String deviceClass = "phone";

        StringBuilder mainContentFooterBodyStringBuilder;
        mainContentFooterBodyStringBuilder = new StringBuilder();

        // Get the HTML content and normalize it through Jsoup.
        final String mainContent = this.mainContentHtml;
        final String finalMainContent;

        // The header and footer builders are always empty, so the content is just the article
        // body. Prefixing "" turns a null resource into the text "null" instead of failing.
        finalMainContent = mainContentHeaderBodyStringBuilder.toString() + Jsoup.parse("" + mainContent).body().html() + mainContentFooterBodyStringBuilder.toString();

        final String paperType = StringRef.PAPER_TYPE.get();

        final String paperName = StringRef.PROPERTY_SHORT_NAME.get();

        // Build the map we need to convert stuff in the template to our desired values.
        final Map<String, String> templateArgs;
        templateArgs = new HashMap<>();
        templateArgs.put("paperType", paperType);
        templateArgs.put("propertyShortName", paperName);
        templateArgs.put("css", storyBodyCss);
        // Main body text
        templateArgs.put("header", mainContentHeaderBodyStringBuilder.toString());
        templateArgs.put("content", finalMainContent);
        templateArgs.put("footer", mainContentFooterBodyStringBuilder.toString());
        templateArgs.put("deviceClass", deviceClass);
        // If no font size is stored, the class is empty and the template's default text size
        // applies.
        templateArgs.put("textFontSize", FontSizeChanger.isFontSizeStored() ? FontSizeChanger.getStoredFontSize().get().getCssClass() : "");
        return templateArgs;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Same toolbar setup as AboutActivity, but the title is always uppercased.
     */
    private void configureToolbar() {
        // Grab the barcelona toolbar container

        BarcelonaToolbarContainer container = findViewById(R.id.activity_font_size_toolbar_wrapper);
        container.setMastheadVisible(false);

        // Grab the toolbar from the container to configure it
        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        TextView titleTextView = container.findViewById(R.id.barcelona_toolbar_container_title_text_view);
        titleTextView.setVisibility(View.VISIBLE);
        final String title = getResources().getString(R.string.settings_font_settings).toUpperCase();
        container.applyTitleTextAttributes(title, FontRef.SECTION_NAVBAR_TITLE.get(), FontSizeRef.SECTION_NAVBAR_TITLE.get(), ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(), true);

        // Configure the toolbar
        if (toolbar != null) {
            // Use the toolbar as our action bar
            setSupportActionBar(toolbar);

            // Ensure the actionBar always has a back button on the far top left so the user can go
            // back up the heirarchal to the parent of this activity

            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            Util.tintToolbarBackButton(ab, this);
        }
    }
}
