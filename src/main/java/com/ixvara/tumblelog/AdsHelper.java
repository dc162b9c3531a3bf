/*
 * Adds one banner ad to the activity's ad_container2 layout, or hides that container when ads are
 * off. The ad size depends on device type and orientation. The helper keeps no state of its own: a
 * container that already has a child counts as already filled, so calling it again on the same
 * layout does nothing.
 */
package com.ixvara.tumblelog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixvara.tumblelog.utils.UIUtils;

public class AdsHelper {

    public static void optionLayoutAds(Activity activity) {

        LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.ad_container2);
        if (adContainer == null) {
            return;
        }
        // если уже добавили - повторно добавлять не будем
        if (adContainer.getChildCount() > 0) {
            return;
        }

        if (isEnabledAds()) {
            // Phones get BANNER; tablets get LEADERBOARD in portrait and FULL_BANNER in landscape.
            AdSize adSize = AdSize.BANNER;
            if (UIUtils.isTabletDevice(activity)) {
                adSize = AdSize.LEADERBOARD;
                if (UIUtils.isLandscape(activity)) {
                    adSize = AdSize.FULL_BANNER;
                }
            }

            AdView adView = new AdView(activity);
            adView.setAdSize(adSize);
            adView.setAdUnitId(AD_ID);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);

            // The container is shown only on this path and hidden in the else branch, so its
            // visibility always follows the ads switch.
            adContainer.setVisibility(View.VISIBLE);

            adContainer.addView(adView);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private static boolean isEnabledAds() { return true;  }

    public static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
}
