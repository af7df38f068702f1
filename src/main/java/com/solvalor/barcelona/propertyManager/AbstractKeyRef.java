package com.solvalor.barcelona.propertyManager;

import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.HashMap;

/**
 * Typed key into the property plists. A plist entry either holds the value itself or names
 * another key (an alias); PropertyManager follows aliases until it reaches a value.
 */
public abstract class AbstractKeyRef<T> {

    /**
     * What one plist entry resolved to: another key to look up, or the value itself.
     */
    public static abstract class MaybeAlias<T> {
    }

    /**
     * Holds a new ref of the same type, so the aliased key resolves to the same kind of value.
     */
    public static class Alias<T> extends MaybeAlias<T> {
        private final AbstractKeyRef<T> keyRef;

        public Alias(AbstractKeyRef<T> keyRef) {
            this.keyRef = keyRef;
        }

        public AbstractKeyRef<T> getKeyRef() {
            return keyRef;
        }
    }

    public static class Value<T> extends MaybeAlias<T> {
        private final T value;

        public Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    private final String key;

    protected AbstractKeyRef(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Goes through PropertyManager's shared instance, so PropertyManager.create() must have run
     * first.
     */
    public T get() {
        return PropertyManager.sharedInstance().lookUpKey(this);
    }

    /**
     * The entry for this key; a key missing from the plists is a configuration error and throws.
     */
    protected NSObject entry(HashMap<String, NSObject> aliasMap) {
        final NSObject plistObject = aliasMap.get(key);
        if (plistObject == null) {
            throw new RuntimeException("Unable to find a value in the plist for the key: " + key);
        }
        return plistObject;
    }

    /**
     * A string entry that names another key of the plists is an alias to that key.
     */
    protected static boolean isAlias(NSObject plistObject, HashMap<String, NSObject> aliasMap) {
        // Any string entry equal to a key name counts as an alias, even if it was meant as text.
        // For example, the font entry "serif" is read as an alias if the plists also have a key
        // "serif".
        return plistObject instanceof NSString && aliasMap.containsKey(plistObject.toString());
    }

    /**
     * Resolves this key in the plist map. A missing key throws.
     */
    public abstract MaybeAlias<T> aliasTest(HashMap<String, NSObject> aliasMap);
}
