/*
 * Names each themeable color by a plist key and resolves that key to an Android ARGB integer.
 * aliasTest looks the key up in a plist alias map. A value starting with "#" is parsed as a hex
 * color, and any other value is treated as the name of another key and returned as an alias.
 * getColorValue accepts 9-character strings with alpha last, 3-digit shorthand, and whatever
 * Color.parseColor takes itself. css renders a resolved color as a CSS rgba() string, and
 * getCategoryBackgroundColors gathers the section background keys a category may use.
 */
package com.solvalor.barcelona.propertyManager;

import android.graphics.Color;

import com.dd.plist.NSObject;
import com.google.common.collect.ImmutableList;
import com.welvotec.library.logging.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Instances are created only inside this class, through the constants below or by aliasTest when
 * it follows an alias.
 */
public class ColorRef extends AbstractKeyRef<Integer> {

    /**
     * Only the default section background is public; the other eleven are private and reachable
     * from outside only through getCategoryBackgroundColors.
     */
    public static final ColorRef SECTION_BACKGROUND_DEFAULT = new ColorRef("default");
    private static final ColorRef SECTION_BACKGROUND_MORE = new ColorRef("more");
    private static final ColorRef SECTION_BACKGROUND_ARTS_LIFE = new ColorRef("arts-life");
    private static final ColorRef SECTION_BACKGROUND_SPORTS = new ColorRef("sports");
    private static final ColorRef SECTION_BACKGROUND_NEWS = new ColorRef("news");
    private static final ColorRef SECTION_BACKGROUND_ENTERTAINMENT = new ColorRef("entertainment");
    private static final ColorRef SECTION_BACKGROUND_LIFE = new ColorRef("life");
    private static final ColorRef SECTION_BACKGROUND_TRAVEL = new ColorRef("travel");
    private static final ColorRef SECTION_BACKGROUND_TECH = new ColorRef("tech");
    private static final ColorRef SECTION_BACKGROUND_MONEY = new ColorRef("money");
    private static final ColorRef SECTION_BACKGROUND_SUNSHINE_GIRL = new ColorRef("sunshine-girls");
    private static final ColorRef SECTION_BACKGROUND_OPINION = new ColorRef("opinion");

    /**
     * Each constant's string is the exact key looked up in the plist alias map, so changing a
     * string changes which entry the color comes from, and a key missing from the map makes
     * aliasTest throw.
     */
    public static final ColorRef ACCENT = new ColorRef("accentColor");
    public static final ColorRef APP_BACKGROUND = new ColorRef("appBackgroundColor");

    /**
     * Both headline constants use the same key, so they always resolve to the same plist entry and
     * the same color.
     */
    public static final ColorRef CELL_HEADLINE = new ColorRef("cellTextSnippetTextColor");
    public static final ColorRef LARGE_CELL_HEADLINE = new ColorRef("cellTextSnippetTextColor");

    public static final ColorRef STORY_CELL_SAVE_BUTTON_TINT = new ColorRef("storyCellSaveButtonTintColor");
    public static final ColorRef STORY_CELL_SHARE_BUTTON_TINT = new ColorRef("storyCellShareButtonTintColor");
    public static final ColorRef STORY_CELL_BACKGROUND = new ColorRef("storyCellBackgroundColor");
    public static final ColorRef STORY_CELL_SELECTED_BACKGROUND = new ColorRef("storyCellSelectedBackgroundColor");

    public static final ColorRef CELL_LARGE_SECTION_NAME_BACKGROUND = new ColorRef("cellLargeSectionNameBackgroundColor");
    public static final ColorRef CELL_LARGE_SECTION_NAME_TEXT = new ColorRef("cellLargeSectionNameTextColor");
    public static final ColorRef CELL_SMALL_SECTION_NAME_TEXT = new ColorRef("cellSmallSectionNameTextColor");
    public static final ColorRef GALLERY_CELL_SECTION_NAME_TEXT = new ColorRef("galleryCellSectionNameTextColor");
    public static final ColorRef GALLERY_CELL_SECTION_NAME_BACKGROUND = new ColorRef("galleryCellSectionNameBackgroundColor");

    public static final ColorRef NAVIGATION_BAR_TINT = new ColorRef("navigationBarItemTintColor");
    public static final ColorRef NAVIGATION_BAR_TITLE = new ColorRef("navigationBarTitleTintColor");
    public static final ColorRef PRIMARY = new ColorRef("primaryColor");
    public static final ColorRef STATUS_BAR_COLOR = new ColorRef("statusBarColorAndroid");

    public static final ColorRef TAB_BAR_BACKGROUND = new ColorRef("tabBarItemBackgroundColor");
    public static final ColorRef TAB_BAR_FONT = new ColorRef("tabBarItemFontColor");
    public static final ColorRef TAB_BAR_TINT = new ColorRef("tabBarItemTintColor");
    public static final ColorRef WEBVIEW_PROGRESS_BAR_TINT = new ColorRef("webViewProgressBarTintColor");

    public static final ColorRef STORY_DETAIL_BYLINE_AUTHOR = new ColorRef("storyDetailBylineAuthorFontColor");
    public static final ColorRef STORY_DETAIL_BYLINE_TEXT = new ColorRef("storyDetailBylineTextColor");
    public static final ColorRef STORY_DETAIL_HEADLINE = new ColorRef("storyDetailHeadlineColor");
    public static final ColorRef STORY_DETAIL_IMAGE_CAPTION = new ColorRef("storyDetailImageCaptionColor");
    public static final ColorRef STORY_DETAIL_TIMESTAMP = new ColorRef("storyDetailTimestampFontColor");
    public static final ColorRef STORY_DETAIL_VIDEO_CAPTION = new ColorRef("storyDetailVideoCaptionColor");

    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_CELL = new ColorRef("storyDetailRelatedTopicCellColor");
    /**
     * The header cell shares its key with STORY_DETAIL_RELATED_TOPICS_CELL, so the two always get
     * one color.
     */
    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_HEADER_CELL = new ColorRef("storyDetailRelatedTopicCellColor");
    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_HEADER = new ColorRef("storyDetailRelatedTopicsHeaderColor");
    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_CELL_SELECTED = new ColorRef("storyDetailRelatedTopicCellSelectedColor");
    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_CELL_BACKGROUND = new ColorRef("storyDetailRelatedTopicCellBackgroundColor");
    public static final ColorRef STORY_DETAIL_RELATED_TOPICS_CELL_TEXT = new ColorRef("storyDetailRelatedTopicCellTextColor");

    public static final ColorRef CTA_BUTTON_BACKGROUND = new ColorRef("callToActionButtonBackgroundColor");
    public static final ColorRef CTA_BUTTON_TITLE = new ColorRef("callToActionButtonTitleFontColor");
    public static final ColorRef CTA_CELL_BACKGROUND = new ColorRef("callToActionCellBackgroundColor");

    public static final ColorRef SECTION_HEADER_BACKGROUND = new ColorRef("sectionHeaderBackgroundColor");
    public static final ColorRef SECTION_HEADER_TEXT = new ColorRef("sectionHeaderTextColor");

    public static final ColorRef SECTION_NAVBAR_TITLE_BACKGROUND = new ColorRef("sectionNavbarTitleBackgroundColor");
    public static final ColorRef SECTION_NAVBAR_TITLE_TEXT = new ColorRef("sectionNavbarTitleTextColor");

    public static final ColorRef SECTION_LIST_ARROW_TINT = new ColorRef("sectionListArrowTintColor");
    public static final ColorRef SECTION_LIST_CELL_BACKGROUND = new ColorRef("sectionListCellBackgroundColor");
    public static final ColorRef SECTION_LIST_NAME = new ColorRef("sectionListNameColor");
    public static final ColorRef SECTION_LIST_SELECTED_CELL_BACKGROUND = new ColorRef("sectionListSelectedCellBackgroundColor");

    public static final ColorRef SECTION_LIST_SUBSECTION_CELL_BACKGROUND = new ColorRef("sectionListSubsectionCellBackgroundColor");
    public static final ColorRef SECTION_LIST_SUBSECTION_NAME = new ColorRef("sectionListSubsectionNameColor");

    public static final ColorRef SECTION_LIST_SUB_SUBSECTION_CELL_BACKGROUND = new ColorRef("sectionListSubsubsectionCellBackgroundColor");
    public static final ColorRef SECTION_LIST_SUB_SUBSECTION_NAME = new ColorRef("sectionListSubsubsectionNameColor");

    public static final ColorRef GALLERY_VIEW_CAPTION = new ColorRef("galleryViewCaptionColor");
    /**
     * The key here is "galleryPreviewBackgroundColor", not a galleryView name, so the plist entry
     * must use that spelling.
     */
    public static final ColorRef GALLERY_VIEW_BACKGROUND = new ColorRef("galleryPreviewBackgroundColor");
    public static final ColorRef ABOUT = new ColorRef("aboutColor");
    public static final ColorRef ABOUT_SEPARATOR = new ColorRef("aboutSeparatorColor");

    public static final ColorRef MEDIA_DETAIL_CAPTION = new ColorRef("mediaDetailCaptionColor");

    public static final ColorRef AD_BACKGROUND = new ColorRef("adViewBackgroundColor");

    public static final ColorRef SETTINGS_NAVBAR_TITLE = new ColorRef("settingsNavbarTitleFontColor");
    public static final ColorRef SETTINGS_SECTION_HEADER_TEXT = new ColorRef("settingsSectionHeaderTextColor");
    public static final ColorRef SETTINGS_CELL_MAIN_TITLE_TEXT = new ColorRef("settingsCellMainTitleTextColor");
    public static final ColorRef SETTINGS_CELL_SUBTITLE_TEXT = new ColorRef("settingsCellSubtitleTextColor");

    public static final ColorRef SETTINGS_CELL_ROW_BACKGROUND = new ColorRef("settingsCellBackgroundColor");
    /**
     * The header background reads the settingsSectionHeader key rather than a settingsCell one.
     */
    public static final ColorRef SETTINGS_CELL_HEADER_BACKGROUND = new ColorRef("settingsSectionHeaderBackgroundColor");
    public static final ColorRef SETTINGS_CELL_SELECTED_BACKGROUND = new ColorRef("settingsCellSelectedBackgroundColor");

    /**
     * The no-content constants read keys named statusView, and the spinner uses an
     * android-prefixed key, so plist entries carry those names rather than the constants' names.
     */
    public static final ColorRef NO_CONTENT_VIEW_BUTTON_BACKGROUND = new ColorRef("statusViewButtonBackgroundColor");
    public static final ColorRef NO_CONTENT_VIEW_BUTTON_TITLE = new ColorRef("statusViewButtonTitleColor");
    public static final ColorRef NO_CONTENT_VIEW_TITLE = new ColorRef("statusViewTitleColor");
    public static final ColorRef NO_CONTENT_VIEW_LOADING_SPINNER = new ColorRef("androidStatusViewIndicatorColor");
    public static final ColorRef NO_CONTENT_VIEW_MESSAGE = new ColorRef("statusViewMessageColor");
    public static final ColorRef NO_CONTENT_VIEW_BACKGROUND = new ColorRef("statusViewBackgroundColor");

    // MARKET_PROFILE_TAB_BAR_BACKGROUND_NORMAL is the key for the Market Profile tab bar background color in an unselected state
    public static final ColorRef MARKET_PROFILE_TAB_BAR_BACKGROUND_NORMAL = new ColorRef("marketProfileTabBarBackgroundNormalColor");

    // MARKET_PROFILE_TAB_BAR_BACKGROUND_SELECTED is the key for the Market Profile tab bar background color in a selected state
    public static final ColorRef MARKET_PROFILE_TAB_BAR_BACKGROUND_SELECTED = new ColorRef("marketProfileTabBarBackgroundSelectedColor");

    // MARKET_PROFILE_TAB_BAR_DIVIDER_COLOR is the key for the Market Profile tab bar divider color
    public static final ColorRef MARKET_PROFILE_TAB_BAR_DIVIDER_COLOR = new ColorRef("marketProfileTabBarDividerColor");

    // MARKET_PROFILE_TAB_BAR_TITLE_NORMAL is the key for the Market Profile tab bar title color in an unselected state
    public static final ColorRef MARKET_PROFILE_TAB_BAR_TITLE_NORMAL = new ColorRef("marketProfileTabBarTitleNormalColor");

    // MARKET_PROFILE_TAB_BAR_TITLE_SELECTED is the key for the Market Profile tab bar title color in a selected state
    public static final ColorRef MARKET_PROFILE_TAB_BAR_TITLE_SELECTED = new ColorRef("marketProfileTabBarTitleSelectedColor");

    /**
     * The overview and call-to-action texts map to the top and bottom label keys of the signed-out
     * watchlist view.
     */
    public static final ColorRef WATCHLIST_SIGNED_OUT_OVERVIEW_TEXT = new ColorRef("watchlistSignedOutTopLabelTextColor");
    public static final ColorRef WATCHLIST_SIGNED_OUT_CTA_TEXT = new ColorRef("watchlistSignedOutBottomLabelTextColor");
    public static final ColorRef WATCHLIST_SIGNED_OUT_BUTTON_BACKGROUND = new ColorRef("watchlistSignedOutSignInButtonBackgroundColor");

    public static final ColorRef WATCHLIST_SIGNED_OUT_BUTTON_TITLE = new ColorRef("watchlistSignedOutSignInButtonTitleColor");

    public static final ColorRef SUBSCRIPTION_NAVBAR_TITLE = new ColorRef("subscriptionNavbarTitleColor");
    /**
     * This pressed-state color is read from a subscription-prefixed key.
     */
    public static final ColorRef ACCOUNT_CREATE_BUTTON_PRESSED = new ColorRef("subscriptionCreateButtonPressedColor");

    public static final ColorRef WEB_VIEW_NAVIGATION_ICON_ENABLED = new ColorRef("webNavigationBarIconEnabledColor");
    public static final ColorRef WEB_VIEW_NAVIGATION_ICON_DISABLED = new ColorRef("webNavigationBarIconDisabledColor");

    public static final ColorRef SETTINGS_FONTS_SIZE_DESCRIPTION_FONT = new ColorRef("settingsFontSizeDescriptionFontColor");
    public static final ColorRef SETTINGS_FONT_SIZE_SELECTED_BACKGROUND = new ColorRef("settingsFontSizeSelectedBackgroundColor");
    public static final ColorRef SETTINGS_FONT_SIZE_UNSELECTED_BACKGROUND = new ColorRef("settingsFontSizeUnselectedBackgroundColor");

    /**
     * Return the colors that may be assigned to a category
     */
    public static final ImmutableList<ColorRef> getCategoryBackgroundColors() {
        // Builds a new twelve-element list on every call, always in this order, so index 0 is the
        // default background.
        return ImmutableList.of(
                SECTION_BACKGROUND_DEFAULT,
                SECTION_BACKGROUND_MORE,
                SECTION_BACKGROUND_ARTS_LIFE,
                SECTION_BACKGROUND_SPORTS,
                SECTION_BACKGROUND_NEWS,
                SECTION_BACKGROUND_ENTERTAINMENT,
                SECTION_BACKGROUND_LIFE,
                SECTION_BACKGROUND_TRAVEL,
                SECTION_BACKGROUND_TECH,
                SECTION_BACKGROUND_MONEY,
                SECTION_BACKGROUND_SUNSHINE_GIRL,
                SECTION_BACKGROUND_OPINION
        );
    }

    /**
     * Private: code outside this class can use only the constants defined here. The key is handed
     * to the superclass and read back by aliasTest through getKey.
     */
    private ColorRef(String colorKey) {
        super(colorKey);
    }

    @Override
    public MaybeAlias<Integer> aliasTest(HashMap<String, NSObject> aliasMap) {
        final String key = this.getKey();
        final NSObject plistObject = aliasMap.get(key);

        if (plistObject == null) {
            Log.d(String.format("Unable to find a value in the plist for the key: %s", key));
            throw new IllegalArgumentException();
        } else {
            final String colorString = plistObject.toString();
            // Any text without a leading "#" is taken as a key name, so an entry that is neither a
            // key nor a hex color fails only when that alias is looked up.
            if (!colorString.startsWith("#")) {
                return new Alias<Integer>(new ColorRef(colorString));
            } else {
                return new Value<Integer>(getColorValue(colorString));
            }
        }
    }

    private int getColorValue(String color) {
        try {
            // Color.parseColor expects alpha first ("#AARRGGBB"), so a 9-character "#RRGGBBAA" is
            // reordered. "#FF000080" gives "#80" plus "FF0000", that is "#80FF0000": red at about
            // half opacity.
            if (color.length() == 9) { // Alpha is last in string
                String alpha = "#" + color.substring(color.length() - 2);
                return Color.parseColor(alpha + color.substring(1, color.length() - 2));
            }
            // Shorthand doubles each digit, so "#abc" becomes "#aabbcc", which parseColor reads as
            // opaque.
            if (color.length() == 4) {

                String r = color.substring(1, 2);
                String g = color.substring(2, 3);
                String b = color.substring(3, 4);

                return Color.parseColor(String.format("#%s%s%s%s%s%s", r, r, g, g, b, b));
            }

            // All other lengths, such as "#RRGGBB", go to parseColor unchanged, and it decides
            // whether they are valid.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            // A parse failure is logged and rethrown as a RuntimeException, so resolving an
            // unparseable color fails instead of falling back to a default.
            Log.d("Unable to parse color value %s", color);
            throw new RuntimeException();
        }
    }

    /**
     * Return the color in a CSS compatible format
     */
    public String css() {
        // CSS takes the alpha from 0 to 1. For example, opaque red gives "rgba(255, 0, 0, 1.000)".
        final int color = this.get();
        // get() supplies the resolved ARGB integer, and Color.red, green, blue and alpha each
        // extract a 0 to 255 channel. The null locale keeps the decimal separator a period
        // whatever the device settings, and an alpha of 128 prints as 0.502.
        return String.format((Locale) null, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }
}
