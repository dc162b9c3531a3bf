package com.ixvara.tumblelog;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings screen (res/xml/preferences.xml: account, maximum image cache size, clearing the
 * image cache), and the values it keeps.
 */
public class UserSettings extends PreferenceActivity {

    /**
     * The key of the MaxCacheSizePreference in preferences.xml; it persists megabytes as an int.
     */
    private static final String MAX_CACHE_SIZE = "max_cache_size";
    /**
     * Megabytes, used until the user saves a size of their own.
     */
    private static final int DEFAULT_MAX_CACHE_SIZE = 50;

    /**
     * Reads the stored megabytes, so the value must have been saved as an int under this key.
     */
    public static int getMaxCacheSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(MAX_CACHE_SIZE, DEFAULT_MAX_CACHE_SIZE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
