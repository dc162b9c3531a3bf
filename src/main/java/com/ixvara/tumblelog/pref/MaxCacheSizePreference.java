/*
 * Text preference for the maximum cache size in megabytes, persisted as an int rather than a
 * string. Reads go through getPersistedString, which returns the stored int or the UserSettings
 * value when none is stored. Writes parse the text and store MINIMUM_CACHE_SIZE when it is not a
 * number. setText clamps values below the minimum back up to it.
 */
package com.ixvara.tumblelog.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserSettings;

public class MaxCacheSizePreference extends EditTextPreference {

    /**
     * Floor in megabytes, used both for clamping in setText and as the stored value for unparsable
     * text.
     */
    private static int MINIMUM_CACHE_SIZE = 5;

    public MaxCacheSizePreference(Context context) {
        super(context);
    }

    public MaxCacheSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets a default value, taken from the current UserSettings size.
        setDefaultValue(UserSettings.getMaxCacheSize(getContext()));
    }

    public MaxCacheSizePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The restored branch relies on the overridden getPersistedString, which ignores the
        // argument passed to it.
        if (defaultValue instanceof Integer) {
            // get the value - restored or default
            String value = (restoreValue ?
                    getPersistedString(getText()) :
                    String.valueOf(defaultValue));
            setText(value);
        } else {
            // default
            super.onSetInitialValue(restoreValue, defaultValue);
        }
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.valueOf(getPersistedInt(UserSettings.getMaxCacheSize(getContext())));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // The text "12" stores 12, while "abc" or "" throws and stores 5 instead.
            return persistInt(Integer.valueOf(value));
        } catch (NumberFormatException nfe) {
            return persistInt(MINIMUM_CACHE_SIZE);
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary comes from UserSettings, not from getText, so it reflects whatever was last
        // persisted.
        return UserSettings.getMaxCacheSize(getContext())+" Mb";
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        //validate value
        try {
           // super.setText has already persisted the raw text, so "3" is first stored as 3 and
           // then overwritten by the nested setText("5"). That nested call stops recursing because
           // 5 passes the check.
           int value =  Integer.valueOf(text);
           if (value<MINIMUM_CACHE_SIZE) {
               setText(String.valueOf(MINIMUM_CACHE_SIZE));
           }
        } catch (NumberFormatException nfe) {
            setText(String.valueOf(MINIMUM_CACHE_SIZE));
        }
        // Refreshes the displayed summary; it runs once for each nested setText call.
        notifyChanged();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            Toast.makeText(getContext(), R.string.after_setting_max_cache, Toast.LENGTH_LONG).show();
        }
    }
}
