/*
 * Plain stand-in for Google Mobile Ads, written for this project: the ad service is not rebuilt.
 * An AdView shows a plain box labelled "Ad" of the ad size. Only the members AdsHelper uses.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
