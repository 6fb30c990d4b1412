// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. It requests nothing,
// no ad ever loads and no callback fires.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
