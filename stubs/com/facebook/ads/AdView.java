// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here. It requests
// nothing, no ad ever loads and no callback fires.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** An ad that never loads takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
