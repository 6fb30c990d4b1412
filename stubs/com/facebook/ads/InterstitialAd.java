// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here. It requests
// nothing, no ad ever loads and no callback fires.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }
}
