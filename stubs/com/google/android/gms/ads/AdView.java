// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. It requests nothing,
// no ad ever loads and no callback fires. Like the SDK, it refuses a load without an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /** An ad that never loads takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        }
    }

    public void setAdListener(AdListener adListener) {
    }
}
