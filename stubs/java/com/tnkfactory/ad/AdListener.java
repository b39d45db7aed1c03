// Stand-in for TNK's ad listener (the ad service is not rebuilt here).
package com.tnkfactory.ad;

public abstract class AdListener {
    public void onError(AdItem adItem, AdError adError) {
    }

    public void onLoad(AdItem adItem) {
    }
}
