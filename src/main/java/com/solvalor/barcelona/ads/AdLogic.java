package com.solvalor.barcelona.ads;

import java.util.Locale;

/**
 * Ad and analytics naming rules shared by the app.
 */
public class AdLogic {

    private static AdLogic sharedInstance;

    /**
     * Call before sharedInstance is used; until then it returns null. Calling again replaces the
     * instance.
     */
    public static void create() {
        sharedInstance = new AdLogic();
    }

    public static AdLogic sharedInstance() {
        return sharedInstance;
    }

    /**
     * The name's canonical form: lower case, each run of other characters than letters and digits
     * turned into one "-", none at either end. For example, "Arts & Life" gives "arts-life".
     */
    public String canonicalize(String name) {
        // Lower-cased with Locale.ROOT, so the result does not depend on the device's language.
        return name.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-+|-+$", "");
    }
}
