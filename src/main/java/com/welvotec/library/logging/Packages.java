package com.welvotec.library.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Package lookups the logging setup needs.
 */
public class Packages {

    /**
     * True when the installed package is debuggable, as development builds are.
     */
    public static boolean isDevelopmentBuild(Context ctx) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra data, because only the basic flags are read; an unknown
        // package name throws.
        ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
        // Only the debuggable bit is tested; every other flag bit is ignored.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
