/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no ad ever loads, so the
 * app keeps the ad view hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    private AdListener m_adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        m_adListener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
