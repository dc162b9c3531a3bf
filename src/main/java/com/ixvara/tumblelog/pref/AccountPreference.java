/*
 * Settings entry that shows the stored account email as its summary and opens AccountActivity when
 * tapped.
 */
package com.ixvara.tumblelog.pref;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.ixvara.tumblelog.AccountActivity;
import com.ixvara.tumblelog.Settings;

public class AccountPreference extends Preference {

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSummary(Settings.getTumblrCredentials(context).getEmail());
    }

    @Override
    protected void onClick() {
        super.onClick();
        getContext().startActivity(new Intent(getContext(), AccountActivity.class));
    }

    @Override
    public CharSequence getSummary() {
        return Settings.getTumblrCredentials(getContext()).getEmail();
    }
}
