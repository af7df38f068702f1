/*
 * Stand-in for the comScore 2.x Census class (a closed jar, not on Maven Central).
 * It sends nothing; it records the start calls it is given.
 */
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Census {
    private static final Census INSTANCE = new Census();

    /** One entry per notifyStart call: the customer c2 id and the publisher secret. */
    public final List<String[]> starts = new ArrayList<String[]>();

    public static Census getInstance() {
        return INSTANCE;
    }

    public void notifyStart(Context context, String customerC2, String publisherSecret) {
        starts.add(new String[] {customerC2, publisherSecret});
    }
}
