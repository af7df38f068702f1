/*
 * Declares the double properties and resolves their entries. An entry that names another key is
 * followed as a DoubleRef alias; any other entry is read through NSNumber.doubleValue, so a
 * non-number throws ClassCastException.
 */
package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.HashMap;

/**
 * Typed floating point key into the property plists (a &lt;real&gt; entry).
 */
public class DoubleRef extends AbstractKeyRef<Double> {

    public static final DoubleRef CELL_SMALL_STORY_SECTION_NAME_TRACKING = new DoubleRef("cellSmallStorySectionNameTracking");

    private DoubleRef(String key) {
        super(key);
    }

    @Override
    public MaybeAlias<Double> aliasTest(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = entry(aliasMap);
        if (isAlias(plistObject, aliasMap)) {
            return new Alias<>(new DoubleRef(plistObject.toString()));
        }
        return new Value<>(((NSNumber) plistObject).doubleValue());
    }
}
