package com.bravalia.band.Util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language is the system locale. Screens that force "en" in onConfigurationChanged
 * call changeConfiguration afterwards, which puts the system locale back on their resources.
 */
public class Language {

    private static final Language sInstance = new Language();

    private Language() {
    }

    public static Language getInstance() {
        return sInstance;
    }

    private Locale getLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * ISO language code of the system locale, e.g. "en", "zh", "ko".
     */
    public String getLanguage(Context context) {
        return getLocale().getLanguage();
    }

    /**
     * ISO country code of the system locale, e.g. "US"; may be empty.
     */
    public String getCountry(Context context) {
        return getLocale().getCountry();
    }

    /**
     * Applies the system locale to the given context's resources.
     */
    public void changeConfiguration(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(getLocale());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
