package com.bravalia.band.Util;

import android.content.Context;

/**
 * Converts design pixel sizes to dp for the given context's density.
 */
public class FontConverter {

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
