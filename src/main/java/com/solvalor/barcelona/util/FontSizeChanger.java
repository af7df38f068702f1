package com.solvalor.barcelona.util;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.analytics.AnalyticsManager;

import java.util.Locale;

/**
 * The reader's story text size: the stored choice, and the inline control that changes it (on
 * the story page, a few times, and on the font-size screen).
 */
public class FontSizeChanger {

    /**
     * Holds the enum's name, so renaming a FontSize makes a stored value throw in valueOf.
     */
    private static final String FONT_SIZE_PREFERENCE_KEY = "barcelona_story_font_size";
    private static final String INLINE_FONT_VIEW_COUNT_PREFERENCE_KEY = "barcelona_inline_font_view_count";
    // Stories that offer the inline control before a size has been chosen.
    private static final int INLINE_FONT_VIEW_MAX_DISPLAYS = 5;

    public enum FontSize {
        SMALL(1, "font-small"),
        MEDIUM(2, "font-medium"),
        LARGE(3, "font-large"),
        EXTRA_LARGE(4, "font-extra-large");

        private final int integerSize;
        private final String cssClass;

        FontSize(int integerSize, String cssClass) {
            this.integerSize = integerSize;
            this.cssClass = cssClass;
        }

        public int getIntegerSize() {
            return integerSize;
        }

        /**
         * The class the story templates put on the body text for this size.
         */
        public String getCssClass() {
            return cssClass;
        }
    }

    /**
     * Same order as FontSize's constants: entries are looked up by ordinal and by index into
     * values().
     */
    private static final int[] FONT_SIZE_BUTTON_IDS = {
            R.id.inline_font_size_changer_small,
            R.id.inline_font_size_changer_medium,
            R.id.inline_font_size_changer_large,
            R.id.inline_font_size_changer_extra_large};

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
    }

    public static boolean isFontSizeStored() {
        return getStoredFontSize().isPresent();
    }

    public static Optional<FontSize> getStoredFontSize() {
        final String name = preferences().getString(FONT_SIZE_PREFERENCE_KEY, null);
        return name == null ? Optional.<FontSize>absent() : Optional.of(FontSize.valueOf(name));
    }

    private static void storeFontSize(FontSize fontSize) {
        preferences().edit().putString(FONT_SIZE_PREFERENCE_KEY, fontSize.name()).apply();
    }

    /**
     * The story page offers the control until the reader has chosen a size, and at most
     * INLINE_FONT_VIEW_MAX_DISPLAYS times.
     */
    public static boolean shouldDisplayInlineFontViewer() {
        // The count starts at 0. After five processInlineFontViews calls it is 5, not below 5, so
        // the control is no longer offered.
        return !isFontSizeStored() && preferences().getInt(INLINE_FONT_VIEW_COUNT_PREFERENCE_KEY, 0) < INLINE_FONT_VIEW_MAX_DISPLAYS;
    }

    /**
     * Counts one more story that showed the inline control.
     */
    public static void processInlineFontViews() {
        final SharedPreferences preferences = preferences();
        // A missing count reads as 0, so the first call stores 1.
        preferences.edit().putInt(INLINE_FONT_VIEW_COUNT_PREFERENCE_KEY, preferences.getInt(INLINE_FONT_VIEW_COUNT_PREFERENCE_KEY, 0) + 1).apply();
    }

    /**
     * The control for a story page, with borders above and below and a border on the right as
     * asked.
     */
    public static ViewGroup getInlineFontChangerView(LayoutInflater layoutInflater, WebView webView, int selectedBackgroundColor, int unselectedBackgroundColor,
                                                     Boolean showCaption, String caption, Typeface captionTypeface, int captionTextColor, Float captionTextSize,
                                                     int containerBackgroundColor, Boolean showTopBottomBorders, Boolean showRightBorder, Boolean addBackgroundColor) {
        // The web view supplies layout params only; the control is not attached to it here.
        final ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.inline_font_size_changer, webView, false);
        // The inline control never shows the top gradient or upper spacer. showTopBottomBorders
        // drives the top separator; the bottom separator and right border are set below.
        configureInlineFontView(view, webView, selectedBackgroundColor, unselectedBackgroundColor, showCaption, caption, captionTypeface, captionTextColor,
                captionTextSize, containerBackgroundColor, showTopBottomBorders, false, false, addBackgroundColor);
        view.findViewById(R.id.inline_font_size_changer_bottom_separator).setVisibility(showTopBottomBorders ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.inline_font_size_changer_right_border).setVisibility(showRightBorder ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Sets up a control (the inline_font_size_changer children in view): a tap on a size stores
     * it, marks it selected and gives the page in webView that text size at once.
     */
    public static void configureInlineFontView(final ViewGroup view, final WebView webView, final Integer selectedBackgroundColor, final Integer unselectedBackgroundColor,
                                               Boolean showCaption, String caption, Typeface captionTypeface, Integer captionTextColor, float captionTextSize,
                                               int containerBackgroundColor, Boolean showTopSeparator, Boolean showTopGradient, Boolean showUpperSpacer, Boolean showContainer) {
        final TextView captionTextView = view.findViewById(R.id.inline_font_size_changer_caption);
        captionTextView.setVisibility(showCaption ? View.VISIBLE : View.GONE);
        captionTextView.setText(caption);
        captionTextView.setTypeface(captionTypeface);
        captionTextView.setTextColor(captionTextColor);
        // This setTextSize overload takes scaled pixels (sp).
        captionTextView.setTextSize(captionTextSize);

        view.findViewById(R.id.inline_font_size_changer_top_separator).setVisibility(showTopSeparator ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.inline_font_size_changer_top_gradient).setVisibility(showTopGradient ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.inline_font_size_changer_upper_spacer).setVisibility(showUpperSpacer ? View.VISIBLE : View.GONE);
        // Without showContainer the container keeps its layout background.
        if (showContainer) {
            view.findViewById(R.id.inline_font_size_changer_container).setBackgroundColor(containerBackgroundColor);
        }

        // Assumes at least as many button ids as sizes; an extra FontSize would overrun
        // FONT_SIZE_BUTTON_IDS.
        final FontSize[] fontSizes = FontSize.values();
        for (int i = 0; i < fontSizes.length; i++) {
            final FontSize fontSize = fontSizes[i];
            final TextView button = view.findViewById(FONT_SIZE_BUTTON_IDS[i]);
            // Buttons take the caption's text colour.
            button.setTextColor(captionTextColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a size is stored, shouldDisplayInlineFontViewer is false for every
                    // later story. The script below replaces the article's whole class list; a
                    // page without an article is left unchanged.
                    storeFontSize(fontSize);
                    showSelectedFontSize(view, fontSize, selectedBackgroundColor, unselectedBackgroundColor);
                    // The template puts the size class on the article; swapping it resizes the text in place.
                    webView.evaluateJavascript(String.format(Locale.US,
                            "(function(){var a=document.querySelector('article');if(a){a.className='story-content %s';}})();", fontSize.getCssClass()), null);
                    AnalyticsManager.getInstance().logChangeFont(fontSize);
                }
            });
        }
        // With nothing stored the template's default size is the medium one.
        showSelectedFontSize(view, getStoredFontSize().or(FontSize.MEDIUM), selectedBackgroundColor, unselectedBackgroundColor);
    }

    /**
     * setSelected lets state-list drawables in the layout follow the choice, as well as the
     * background colour.
     */
    private static void showSelectedFontSize(ViewGroup view, FontSize selected, int selectedBackgroundColor, int unselectedBackgroundColor) {
        for (FontSize fontSize : FontSize.values()) {
            final View button = view.findViewById(FONT_SIZE_BUTTON_IDS[fontSize.ordinal()]);
            button.setBackgroundColor(fontSize == selected ? selectedBackgroundColor : unselectedBackgroundColor);
            button.setSelected(fontSize == selected);
        }
    }
}
