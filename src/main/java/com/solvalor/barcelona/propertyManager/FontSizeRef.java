/*
 * Declares the font size properties, held in the plists as numbers in sp and read as floats. A
 * string entry that names another key becomes an alias to that key; any other entry is read as an
 * NSNumber.
 */
package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.HashMap;

/**
 * Typed font size key into the property plists (a &lt;real&gt; entry, in sp).
 */
public class FontSizeRef extends AbstractKeyRef<Float> {

    public static final FontSizeRef ABOUT_BODY = new FontSizeRef("aboutBodyFontSize");
    public static final FontSizeRef ABOUT_COPYRIGHT = new FontSizeRef("aboutCopyrightFontSize");
    public static final FontSizeRef CELL_LARGE_SECTION_NAME = new FontSizeRef("cellLargeSectionNameFontSize");
    public static final FontSizeRef CELL_TEXT_SNIPPET = new FontSizeRef("cellTextSnippetFontSize");
    public static final FontSizeRef CTA_TITLE_LABEL = new FontSizeRef("ctaTitleLabelFontSize");
    public static final FontSizeRef MEDIA_DETAIL_CAPTION = new FontSizeRef("mediaDetailCaptionFontSize");
    public static final FontSizeRef SECTION_NAVBAR_TITLE = new FontSizeRef("sectionNavbarTitleFontSize");
    public static final FontSizeRef SETTINGS_CELL_MAIN_TITLE = new FontSizeRef("settingsCellMainTitleFontSize");
    public static final FontSizeRef SETTINGS_SECTION_HEADER = new FontSizeRef("settingsSectionHeaderFontSize");
    public static final FontSizeRef STORY_DETAIL_BYLINE_AUTHOR = new FontSizeRef("storyDetailBylineAuthorFontSize");
    public static final FontSizeRef STORY_DETAIL_HEADLINE = new FontSizeRef("storyDetailHeadlineFontSize");
    public static final FontSizeRef STORY_DETAIL_IMAGE_CAPTION = new FontSizeRef("storyDetailImageCaptionFontSize");
    public static final FontSizeRef STORY_DETAIL_RELATED_TOPICS_CELL = new FontSizeRef("storyDetailRelatedTopicsCellFontSize");
    public static final FontSizeRef STORY_DETAIL_RELATED_TOPICS_HEADER = new FontSizeRef("storyDetailRelatedTopicsHeaderFontSize");
    public static final FontSizeRef STORY_DETAIL_TIMESTAMP = new FontSizeRef("storyDetailTimestampFontSize");

    private FontSizeRef(String key) {
        super(key);
    }

    /**
     * Resolves one step only: if "aboutBodyFontSize" held the string "cellTextSnippetFontSize" and
     * that key held 14.0, this returns an Alias, and PropertyManager's next call on the alias
     * returns Value 14.0f.
     */
    @Override
    public MaybeAlias<Float> aliasTest(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = entry(aliasMap);
        if (isAlias(plistObject, aliasMap)) {
            return new Alias<>(new FontSizeRef(plistObject.toString()));
        }
        // floatValue accepts both real and integer plist numbers, but a string that names no key
        // is not an NSNumber and throws ClassCastException.
        return new Value<>(((NSNumber) plistObject).floatValue());
    }
}
