/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no ad ever loads, so the
 * app keeps the ad view hidden.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
