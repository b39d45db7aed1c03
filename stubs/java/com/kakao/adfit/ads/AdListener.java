// Stand-in for Kakao AdFit's listener (the ad SDK is not rebuilt here): only the callbacks the
// app overrides.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
