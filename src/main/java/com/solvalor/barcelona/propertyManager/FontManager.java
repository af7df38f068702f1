package com.solvalor.barcelona.propertyManager;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Turns the font names of the property plists into Typefaces, each made once. The names are
 * font family names such as "serif" or "sans-serif-medium".
 */
public class FontManager {

    /**
     * Null until create() runs.
     */
    private static FontManager sharedInstance;

    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static void create() {
        sharedInstance = new FontManager();
    }

    public static FontManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Synchronized because the cache is a plain HashMap. Every typeface is NORMAL, so the family
     * name alone picks the weight.
     */
    public synchronized Typeface getTypeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.create(fontName, Typeface.NORMAL);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
