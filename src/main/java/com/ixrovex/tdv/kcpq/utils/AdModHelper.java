/*
 * Builds ad requests with builder defaults and a smart banner view. The banner starts GONE and
 * only an onAdLoaded callback shows it, so a failed load leaves no empty space.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdModHelper {

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** A banner that stays hidden until an ad has loaded into it. */
    public static AdView createAdView(Activity activity) {
        final AdView adView = new AdView(activity);
        // Hidden until the listener below reports a loaded ad.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        return adView;
    }
}
