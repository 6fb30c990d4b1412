/*
 * Builds banner and interstitial ads from two SDKs, Google Mobile Ads and Facebook Audience
 * Network, using unit ids taken from SplashScreenActivity statics or from preferences. The banner
 * methods add an ad view to the RelativeLayout with id bannerBottom, and the Google banner shows
 * or hides that container as loads succeed or fail. Interstitials live in static fields:
 * SendRequestInterAds or SendRequestInterAds_fb must run first to create the object. After that,
 * the matching Display method shows a loaded ad or asks for one, and when the ad is closed it
 * reloads and restarts the matching MainActivity timer. All state here is static and shared by
 * every caller.
 */
package com.evsabex.whtsappsaver.Activity;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;

public class Method {

    /**
     * Facebook interstitial created by SendRequestInterAds_fb; DisplayInterAds_fb dereferences it
     * without a null check, so creation must come first.
     */
    public static InterstitialAd interstitialAd;
    public static String Ads = "Ads";
    /**
     * Google interstitial, replaced by a fresh object on each SendRequestInterAds call.
     */
    public static com.google.android.gms.ads.InterstitialAd mInterAds;
    /**
     * Facebook banner built by the latest fbBannerAdmob call; each call overwrites it.
     */
    public static AdView adView;
    /**
     * Request built in SendRequestInterAds and reused for every later reload in DisplayInterAds
     * and its close listener.
     */
    public static AdRequest adRequest;

    /**
     * Recreated on every fbBannerAdmob call; it is only used there to read the Facebook banner id.
     */
    protected static SharedPrefernceUtility share;




    /**
     * Places only the Google banner. StatusDownloadActivity passes the bannerBottom view itself as
     * v, which View.findViewById returns when its own id matches; the cast throws if that view is
     * not a RelativeLayout.
     */
    public static void ShowBothBanner( Context context, View v) {

        BannerAdmob(context,(RelativeLayout) v.findViewById(R.id.bannerBottom));

    }

    public static void fbShowBothBanner( Context context, View v) {
        fbBannerAdmob(context,(RelativeLayout) v.findViewById(R.id.bannerBottom));
    }



    public static void BannerAdmob(final Context mContext,final RelativeLayout adContain) {
        final RelativeLayout mlayout = new RelativeLayout(mContext);
        // Converts 50dp to pixels for the current screen; at a density of 2.0 this gives 100 px.
        int mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams mParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);

        mlayout.setLayoutParams(mParames);

        com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(mContext);
        // The ad view is added before the empty layout, so the layout is drawn above it; its click
        // listener only logs.
        adContain.addView(mAdView);
        adContain.addView(mlayout);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // When the splash screen has not set a banner id, the container is hidden and no ad is
        // requested.
        if (SplashScreenActivity.banner != null){
            mAdView.setAdUnitId(SplashScreenActivity.banner);
            Log.w("ADMOB_BANNER_SERVER_ID:",""+SplashScreenActivity.banner);
        }else{
            adContain.setVisibility(View.GONE);
            Log.w("ADMOB_BANNER_LOCAL_ID","");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Every failure code ends with the container hidden, and a successful load shows it again.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                if (i == AdRequest.ERROR_CODE_NO_FILL)
                    Log.e("ADMOB", "BANNER_ERROR_CODE_NO_FILL");
                else if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                    Log.e("ADMOB", "BANNER_ERROR_CODE_INTERNAL_ERROR");
                else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                    Log.e("ADMOB","BANNER_CODE_INVALID_REQUEST");
                else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    Log.e("ADMOB", "BANNER_ERROR_CODE_NETWORK_ERROR");
                else
                    Log.e("ADMOB", "onAdFailedToLoad:" + i);
                adContain.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("Admob_Loaded_notclick", "---------------------------------");
                adContain.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e("Admob_Touch", "===========");
            }
        });

        mlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Clicked_Banner_Ads" , "-------");

            }
        });

    }


    /**
     * Reads the Facebook banner id from preferences, where it defaults to "", rather than from
     * SplashScreenActivity. Only a successful load changes visibility; errors are just logged, so
     * the container keeps its current state.
     */
    public static void fbBannerAdmob(final Context mContext,final RelativeLayout adContain) {

        share = new SharedPrefernceUtility(mContext);


        adView = new AdView(mContext, share.getbanner_fb(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        adContain.addView(adView);

        // Request an ad
        adView.loadAd();
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FBADMOB", "onAdFailedToLoad:");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FBADMOB", "ONLOAD_fb:");
                adContain.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FBADMOB", "CLIK_fb:");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
    }
    /**
     * Sets the unit id before the null test, and stores adRequest in the static field for the
     * reloads done later by DisplayInterAds.
     */
    public static void SendRequestInterAds(final Context mContext) {
        mInterAds = new com.google.android.gms.ads.InterstitialAd(mContext);
        mInterAds.setAdUnitId(SplashScreenActivity.intertitial);
        Log.e("idinter","inter ad" + SplashScreenActivity.intertitial);
        adRequest = new AdRequest.Builder().build();
        // Without an id from the splash screen no ad is requested.
        if (SplashScreenActivity.intertitial != null)
            mInterAds.loadAd(adRequest);
        Log.d(Ads, "Send New Ads Request................ :) ");
    }
    /**
     * Needs SendRequestInterAds to have run, or mInterAds is null and this throws. It shows the ad
     * if one is loaded and otherwise starts a load, then installs a new listener on every call,
     * replacing the previous one.
     */
    public static void DisplayInterAds() {
        if (mInterAds.isLoaded()) {
            mInterAds.show();
            Log.w(Ads, "Ads Is Show................ :) ");
        } else {
            mInterAds.loadAd(adRequest);
        }



        mInterAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // Preloads the next ad with the same request and clears isStartTimer, which
                // StatusDownloadActivity.itemClicked checks before calling this method, then
                // restarts MainActivity's timer with COUNTER_TIME.
                mInterAds.loadAd(adRequest);
                MainActivity.isStartTimer = false;
                MainActivity.Timer(MainActivity.COUNTER_TIME).start();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(Ads, "onAdLeftApplication....");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.w(Ads, "Inters_onAdFailedToLoad===" + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(Ads, "onAdOpened....---------------------------------------- :) ");

            }

        });
    }



    /**
     * Only constructs the ad with the Facebook id from SplashScreenActivity; nothing loads until
     * DisplayInterAds_fb runs.
     */
    public static void SendRequestInterAds_fb(final Context mContext) {

        interstitialAd = new InterstitialAd(mContext, SplashScreenActivity.intertitial_fb);

    }


    /**
     * The first call after creation finds nothing loaded and starts a load, swallowing any
     * exception it throws. A later call shows the ad once it has loaded, and each call replaces
     * the listener.
     */
    public static void DisplayInterAds_fb() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            try {
                //Load the Interstitial ad in background
                interstitialAd.loadAd();
            } catch (Exception e) {
            }
        }

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("adds_fb" , "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();
                // Mirrors the Google close path: clears isStartTimer_fb and restarts Timer_fb with
                // COUNTER_TIME_fb after queuing a reload.
                MainActivity.isStartTimer_fb = false;
                MainActivity.Timer_fb(MainActivity.COUNTER_TIME_fb).start();
                Log.e("adds_fb" , "Interstitial ad dismissed_fb.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                interstitialAd.loadAd();
                Log.e("adds_fb", "Interstitial ad failed to load: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                Log.e("adds_fb" , "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

                Log.e("adds_fb", "Interstitial ad clicked!");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("adds", "Interstitial ad impression logged!");
            }
        });
    }

}
