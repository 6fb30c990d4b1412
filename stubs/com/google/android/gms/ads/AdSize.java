// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. It requests nothing,
// no ad ever loads and no callback fires.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
