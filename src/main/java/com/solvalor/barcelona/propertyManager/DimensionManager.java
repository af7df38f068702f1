package com.solvalor.barcelona.propertyManager;

/**
 * Created at app start beside the other property managers; this target's dimensions are all
 * read through the typed refs, so it holds nothing yet.
 */
public class DimensionManager {

    private static DimensionManager sharedInstance;

    /**
     * Replaces any earlier instance. sharedInstance() is null until this runs.
     */
    public static void create() {
        sharedInstance = new DimensionManager();
    }

    public static DimensionManager sharedInstance() {
        return sharedInstance;
    }
}
