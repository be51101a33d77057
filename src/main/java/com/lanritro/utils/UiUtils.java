/*
 * One shared instance loads a Typeface from the app's assets, where assetFontName is the path
 * inside the assets folder.
 */
package com.lanritro.utils;

import android.content.Context;
import android.graphics.Typeface;

public class UiUtils {
    private static final UiUtils INSTANCE = new UiUtils();

    public static UiUtils getInstance() {
        return INSTANCE;
    }

    public Typeface createTypeFace(Context context, String assetFontName) {
        return Typeface.createFromAsset(context.getAssets(), assetFontName);
    }
}
