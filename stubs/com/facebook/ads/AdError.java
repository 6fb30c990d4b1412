// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here. It requests
// nothing, no ad ever loads and no callback fires.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        return "no ad is served by this stand-in";
    }
}
