/*
 * Declares the boolean properties and resolves one boolean entry at a time. An entry that names
 * another key is followed as a BoolRef alias; any other entry must be a plist number, whose
 * boolValue is the result.
 */
package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.HashMap;

/**
 * Typed boolean key into the property plists (a &lt;true/&gt; or &lt;false/&gt; entry).
 */
public class BoolRef extends AbstractKeyRef<Boolean> {

    public static final BoolRef INDEX_NAVBAR_TITLE_ALL_UPPERCASE = new BoolRef("indexNavbarTitleAllUppercase");
    public static final BoolRef SECTION_LIST_ALL_UPPERCASE = new BoolRef("sectionListAllUppercase");
    public static final BoolRef SETTINGS_ABOUT_TITLE_ALL_UPPERCASE = new BoolRef("settingsAboutTitleAllUppercase");
    public static final BoolRef SETTINGS_NAVBAR_TITLE_ALL_UPPERCASE = new BoolRef("settingsNavbarTitleAllUppercase");
    public static final BoolRef SETTINGS_SECTION_HEADER_ALL_UPPERCASE = new BoolRef("settingsSectionHeaderAllUppercase");

    private BoolRef(String key) {
        super(key);
    }

    /**
     * A string that names another key becomes an Alias to a new BoolRef for that key, and
     * PropertyManager resolves that in turn; a non-alias entry that is not an NSNumber throws
     * ClassCastException.
     */
    @Override
    public MaybeAlias<Boolean> aliasTest(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = entry(aliasMap);
        if (isAlias(plistObject, aliasMap)) {
            return new Alias<>(new BoolRef(plistObject.toString()));
        }
        return new Value<>(((NSNumber) plistObject).boolValue());
    }
}
