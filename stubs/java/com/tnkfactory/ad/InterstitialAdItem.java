// Stand-in for TNK's interstitial ad (the ad service is not rebuilt here): no ad can be had, so
// every load reports an error to the listener on the main thread and nothing is shown.
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdItem implements AdItem {

    private final String placementId;
    private AdListener listener;

    public InterstitialAdItem(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAdItem.this, new AdError("No ad for placement " + placementId));
                }
            }
        });
    }

    @Override
    public void show() {
    }
}
