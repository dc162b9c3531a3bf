package com.ixvara.tumblelog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.mellemex.tumblr.Tumblr2;

/**
 * Base of the screens that show blog layouts: they load images, show the ad box of their layout
 * (R.id.ad_container2) and ask for the account again once Tumblr answers 401.
 */
public abstract class BlogActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .diskCacheSize(UserSettings.getMaxCacheSize(this) * 1024 * 1024)
                    .build());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AdsHelper.optionLayoutAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openAccountIfNeedAuth();
    }

    /**
     * After a 401 (Tumblr2.mNeedAuthFlag) the account screen is opened once, however many
     * requests failed; AccountActivity clears mOpenedAccountActivity when it stops.
     */
    public void openAccountIfNeedAuth() {
        if (Tumblr2.mNeedAuthFlag && !Tumblr2.mOpenedAccountActivity) {
            Tumblr2.mOpenedAccountActivity = true;
            startActivity(new Intent(this, AccountActivity.class));
        }
    }
}
