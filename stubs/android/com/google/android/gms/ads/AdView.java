/*
 * Plain stand-in for Google Mobile Ads, written for this project: the ad service is not rebuilt.
 * An AdView shows a plain box labelled "Ad" of the ad size. Only the members AdsHelper uses.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize _adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        _adSize = adSize;
        requestLayout();
    }

    /**
     * The id is ignored here; Google's AdView keeps it and lets it be set once.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Shows the label instead of an ad. */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(_adSize._widthDp * density), widthMeasureSpec),
                resolveSize(Math.round(_adSize._heightDp * density), heightMeasureSpec));
    }
}
