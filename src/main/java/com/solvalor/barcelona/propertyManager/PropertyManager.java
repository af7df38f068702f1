/*
 * Loads the plist assets once, in create, into a single map that every typed key resolves against.
 * lookUpKey follows a chain of aliases one entry at a time until it reaches a value. create must
 * run before any ref's get, because sharedInstance stays null until then.
 */
package com.solvalor.barcelona.propertyManager;

import android.content.res.AssetManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.solvalor.barcelona.BarcelonaApplication;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds this target's properties: the entries of every plist in PLIST_ASSETS, in one map.
 */
public class PropertyManager {

    // Later files may override keys of earlier ones.
    private static final String[] PLIST_ASSETS = {"Properties.plist", "CategoryLabelColors.plist"};

    private static PropertyManager sharedInstance;

    private final HashMap<String, NSObject> properties = new HashMap<>();

    public static void create() {
        sharedInstance = new PropertyManager(BarcelonaApplication.getApplication().getAssets());
    }

    public static PropertyManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Each file is parsed as a root dictionary and merged with putAll, so a key in
     * CategoryLabelColors.plist replaces the same key from Properties.plist. A file that cannot be
     * read, or whose root is not a dictionary, throws a RuntimeException that wraps the cause.
     */
    private PropertyManager(AssetManager assets) {
        for (String assetName : PLIST_ASSETS) {
            try (InputStream inputStream = assets.open(assetName)) {
                properties.putAll(((NSDictionary) PropertyListParser.parse(inputStream)).getHashMap());
            } catch (Exception e) {
                throw new RuntimeException("Unable to read the property list " + assetName, e);
            }
        }
    }

    /**
     * Follows aliases until the key resolves to a value.
     */
    public <T> T lookUpKey(AbstractKeyRef<T> keyRef) {
        // Each pass resolves one step: a chain A to B to a value takes one aliasTest call for A
        // and one for B.
        AbstractKeyRef.MaybeAlias<T> result = keyRef.aliasTest(properties);
        while (result instanceof AbstractKeyRef.Alias) {
            result = ((AbstractKeyRef.Alias<T>) result).getKeyRef().aliasTest(properties);
        }
        // Each aliasTest shown returns either an Alias or a Value, so once the loop ends the
        // result is a Value and this cast holds.
        return ((AbstractKeyRef.Value<T>) result).getValue();
    }
}
