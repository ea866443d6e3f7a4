/*
 * Keeps one Typeface per asset path for the life of the process, so repeated lookups skip
 * reloading the font. get loads a face on first use and returns null if loading fails, without
 * caching that failure.
 */
package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
