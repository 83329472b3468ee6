/*
 * Resolves resource ids by name and type in the app's own package through Resources.getIdentifier,
 * using the context that Ini stored. Ini must run before any lookup.
 */
package com.pelranor.common;

import android.content.Context;

/**
 * Looks up the app's resources by name, for code that does not use R directly.
 */
public class RTools {
    private static Context context;

    public static void Ini(Context ctx) {
        context = ctx;
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getID(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    private static int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so callers get 0, not
        // an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
