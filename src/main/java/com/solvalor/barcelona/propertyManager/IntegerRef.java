/*
 * Declares the integer properties, such as the app config expiry in seconds and the related-topic
 * cell border sizes, and resolves each entry. A string naming another key becomes an alias; any
 * other entry is read with NSNumber.intValue, so a non-number throws ClassCastException.
 */
package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.HashMap;

/**
 * Typed integer key into the property plists (an &lt;integer&gt; entry).
 */
public class IntegerRef extends AbstractKeyRef<Integer> {

    public static final IntegerRef APP_CONFIG_EXPIRY = new IntegerRef("appConfigExpirySeconds");
    public static final IntegerRef STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_RADIUS = new IntegerRef("storyDetailRelatedTopicCellBorderRadius");
    public static final IntegerRef STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_WIDTH = new IntegerRef("storyDetailRelatedTopicCellBorderWidth");

    private IntegerRef(String key) {
        super(key);
    }

    @Override
    public MaybeAlias<Integer> aliasTest(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = entry(aliasMap);
        if (isAlias(plistObject, aliasMap)) {
            return new Alias<>(new IntegerRef(plistObject.toString()));
        }
        return new Value<>(((NSNumber) plistObject).intValue());
    }
}
