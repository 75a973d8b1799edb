/*
 * Stand-in for Google Play services, a program on the device that is not rebuilt here. Its legal
 * notice names the stand-ins this build uses in place of Google's libraries.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "This build uses stand-ins in place of Google Play services, Google Maps Android API v2 "
                + "and Google Mobile Ads. They show no map and no ads, and carry no third-party code "
                + "or licence.";
    }
}
