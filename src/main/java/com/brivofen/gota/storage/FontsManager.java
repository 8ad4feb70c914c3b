/*
 * Loads the three bundled fonts from the app's assets by file name.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager {
    public static final String FONT_LIGHT = "Gotham-Light.otf";
    public static final String FONT_MEDIDUM = "Gotham-Medium.otf";
    public static final String FONT_BOLD = "Gotham-Bold.otf";

    public static Typeface getLightFont(Context context) {
        // Builds a new Typeface from the asset on every call; the file name must match the asset
        // exactly.
        return Typeface.createFromAsset(context.getAssets(), FONT_LIGHT);
    }
    
    public static Typeface getMediumFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), FONT_MEDIDUM);
    }
    
    public static Typeface getBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), FONT_BOLD);
    }
}
