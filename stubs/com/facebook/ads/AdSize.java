// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here. It requests
// nothing, no ad ever loads and no callback fires.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
