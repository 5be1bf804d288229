package com.bravalia.band.Util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp/pixel conversion for the given context.
 */
public class ScreenConfig {

    private final Resources mResources;

    public ScreenConfig(Context context) {
        mResources = context.getResources();
    }

    private int getSystemDimen(String name) {
        int id = mResources.getIdentifier(name, "dimen", "android");
        return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
    }

    /** Status bar height in pixels (0 if unknown). */
    public int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    /** Soft navigation bar height in pixels (0 if unknown). */
    public int getSoftMenuHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    public int getScreenHeight() {
        return mResources.getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return mResources.getDisplayMetrics().widthPixels;
    }

    public float convertDpToPixel(float dp) {
        return dp * mResources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /** dip to whole pixels, rounded. */
    public int DipToPixel(float dip) {
        return Math.round(dip * mResources.getDisplayMetrics().density);
    }
}
