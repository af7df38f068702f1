/*
 * Declares the font properties and resolves each one to a Typeface. An entry that is a string
 * naming another key is an alias to that key. The string form of any other entry goes to
 * FontManager, which creates one Typeface per family name and caches it. FontManager.create must
 * therefore have run before any font is looked up, because sharedInstance is null until then.
 */
package com.solvalor.barcelona.propertyManager;

import android.graphics.Typeface;

import com.dd.plist.NSObject;

import java.util.HashMap;

/**
 * Typed font key into the property plists; the entry names a font family, which FontManager
 * turns into a Typeface.
 */
public class FontRef extends AbstractKeyRef<Typeface> {

    public static final FontRef ABOUT_BODY = new FontRef("aboutBodyFont");
    public static final FontRef ABOUT_COPYRIGHT = new FontRef("aboutCopyrightFont");
    public static final FontRef CELL_SECTION_NAME = new FontRef("cellSectionNameFont");
    public static final FontRef CELL_TEXT_SNIPPET = new FontRef("cellTextSnippetFont");
    public static final FontRef CTA_TITLE_LABEL = new FontRef("ctaTitleLabelFont");
    public static final FontRef GALLERY_VIEW_MORE_WITHOUT_PLUS_FONT = new FontRef("galleryViewMoreWithoutPlusFont");
    public static final FontRef MEDIA_DETAIL_CAPTION = new FontRef("mediaDetailCaptionFont");
    public static final FontRef SECTION_NAVBAR_TITLE = new FontRef("sectionNavbarTitleFont");
    public static final FontRef SETTINGS_CELL_MAIN_TITLE = new FontRef("settingsCellMainTitleFont");
    public static final FontRef SETTINGS_NAVBAR_TITLE = new FontRef("settingsNavbarTitleFont");
    public static final FontRef SETTINGS_SECTION_HEADER = new FontRef("settingsSectionHeaderFont");
    public static final FontRef STORY_DETAIL_BYLINE_AUTHOR = new FontRef("storyDetailBylineAuthorFont");
    public static final FontRef STORY_DETAIL_HEADLINE = new FontRef("storyDetailHeadlineFont");
    public static final FontRef STORY_DETAIL_IMAGE_CAPTION = new FontRef("storyDetailImageCaptionFont");
    public static final FontRef STORY_DETAIL_RELATED_TOPICS_CELL = new FontRef("storyDetailRelatedTopicsCellFont");
    public static final FontRef STORY_DETAIL_RELATED_TOPICS_HEADER = new FontRef("storyDetailRelatedTopicsHeaderFont");
    public static final FontRef STORY_DETAIL_TIMESTAMP = new FontRef("storyDetailTimestampFont");

    private FontRef(String key) {
        super(key);
    }

    /**
     * Family names and keys share one string form, so a family name that is also a plist key is
     * read as an alias, not a font: an entry "serif" becomes an alias if the plists also hold a
     * key "serif".
     */
    @Override
    public MaybeAlias<Typeface> aliasTest(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = entry(aliasMap);
        if (isAlias(plistObject, aliasMap)) {
            return new Alias<>(new FontRef(plistObject.toString()));
        }
        // Any entry type gets through here because only its toString is used, so a plist number
        // would be passed on as a family name.
        return new Value<>(FontManager.sharedInstance().getTypeface(plistObject.toString()));
    }
}
