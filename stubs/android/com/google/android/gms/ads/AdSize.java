/*
 * Plain stand-in for Google Mobile Ads, written for this project: the ad service is not rebuilt.
 * An AdView shows a plain box labelled "Ad" of the ad size. Only the members AdsHelper uses.
 */
package com.google.android.gms.ads;

/** A banner size in density-independent pixels. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int _widthDp;
    final int _heightDp;

    /**
     * This constructor is private here, unlike Google's AdSize, whose width-and-height constructor
     * is public.
     */
    private AdSize(int widthDp, int heightDp) {
        _widthDp = widthDp;
        _heightDp = heightDp;
    }
}
