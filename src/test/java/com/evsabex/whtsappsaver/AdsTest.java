/*
 * Tests how the ad mode in the served settings chooses the banner class and how the cooldown flags
 * gate interstitial loads. launchWithAdMode serves a copy of the settings file with its
 * Description value replaced and launches the app against it. banners gathers the bannerBottom
 * container from the three pages and three other screens. The two interstitial subclasses count
 * loadAd calls and keep the listener, so a test can fire load and close events itself.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evsabex.whtsappsaver.Activity.Method;
import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.evsabex.whtsappsaver.Activity.StatusDownloadActivity;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The ad mode that the settings serve picks the banner, and the cooldown gates interstitials. */
public class AdsTest extends AppTest {

    /**
     * Only a "Description=1" line is rewritten; if the file lacks one, the copy is served
     * unchanged.
     */
    private MainActivity launchWithAdMode(String mode) throws Exception {
        Path settings = Files.createTempFile("settings", ".properties");
        Files.writeString(settings, Files.readString(SETTINGS).replace("Description=1", "Description=" + mode));
        return launch(settings);
    }

    /** The banner containers of every screen. */
    private List<ViewGroup> banners(MainActivity main) throws Exception {
        List<ViewGroup> banners = new ArrayList<>();
        for (int page = 0; page < 3; page++) {
            banners.add(page(main, page).findViewById(R.id.bannerBottom));
        }
        // Each pair is a page position and its list id. Tapping the first row opens that row's
        // viewer, so the calling test must first put a file in the statuses folder and the saved
        // folder. With the three pages this gives six containers in all.
        for (int[] opening : new int[][] {{0, R.id.listviewstatus}, {2, R.id.listviewdownload}}) {
            rows(page(main, opening[0]), opening[1]).get(0).performClick();
            Activity viewer = open(shadowOf(main).getNextStartedActivity());
            banners.add(viewer.findViewById(R.id.bannerBottom));
        }
        banners.add(open(new Intent(app, StatusDownloadActivity.class)).findViewById(R.id.bannerBottom));
        return banners;
    }

    @Test
    public void theAdModePicksTheGoogleBannerTheFacebookBannerOrNone() throws Exception {
        file(statuses(), "photo.jpg", 1000, "");
        file(savedFolder(), "saved.jpg", 1000, "");
        // Mode "2" expects every container to stay empty.
        String[][] modes = {{"1", "com.google.android.gms.ads.AdView"}, {"0", "com.facebook.ads.AdView"}, {"2", null}};
        for (String[] mode : modes) {
            for (ViewGroup banner : banners(launchWithAdMode(mode[0]))) {
                if (mode[1] == null) {
                    assertEquals(0, banner.getChildCount());
                } else {
                    assertEquals(mode[1], banner.getChildAt(0).getClass().getName());
                    assertEquals(View.VISIBLE, banner.getVisibility());
                }
            }
        }
    }

    @Test
    public void aMainScreenOpenedWithoutTheSplashRequestsNoGoogleAdWithoutAnId() throws Exception {
        // Writes the preferences directly and clears the splash's static banner and interstitial
        // values, as if the splash never ran. The banner container must then be GONE.
        SharedPrefernceUtility saved = new SharedPrefernceUtility(app);
        saved.setAddstatus("1");
        saved.settimer("5");
        SplashScreenActivity.banner = null;
        SplashScreenActivity.intertitial = null;
        MainActivity main = open(new Intent(app, MainActivity.class));
        assertEquals(View.GONE, page(main, 0).findViewById(R.id.bannerBottom).getVisibility());
    }

    /**
     * loadAd only counts calls and never loads, and setAdListener keeps the listener so the test
     * can call it directly.
     */
    private static class GoogleInterstitial extends com.google.android.gms.ads.InterstitialAd {
        int loads;
        AdListener listener;

        GoogleInterstitial(Context context) {
            super(context);
        }

        @Override
        public void loadAd(AdRequest adRequest) {
            loads++;
        }

        @Override
        public void setAdListener(AdListener adListener) {
            listener = adListener;
        }
    }

    private static class FacebookInterstitial extends com.facebook.ads.InterstitialAd {
        int loads;
        InterstitialAdListener listener;

        FacebookInterstitial(Context context) {
            super(context, "");
        }

        @Override
        public void loadAd() {
            loads++;
        }

        @Override
        public void setAdListener(InterstitialAdListener adListener) {
            listener = adListener;
        }
    }

    @Test
    public void aTapAsksForAnInterstitialOnlyAfterTheCooldownAndClosingOneRestartsIt() throws Exception {
        file(statuses(), "photo.jpg", 1000, "");
        MainActivity main = launchWithAdMode("1");
        GoogleInterstitial google = new GoogleInterstitial(main);
        Method.mInterAds = google;
        View share = rows(page(main, 0), R.id.listviewstatus).get(0).findViewById(R.id.img_share_status);

        // The first tap comes before the cooldown, so nothing loads. Moving the looper on by
        // COUNTER_TIME, 5000 ms with the served timer of "5", lets the countdown finish.
        share.performClick();
        assertEquals(0, google.loads);
        idleFor(MainActivity.COUNTER_TIME);
        assertTrue(MainActivity.isStartTimer);
        share.performClick();
        assertEquals(1, google.loads);
        // A loaded ad must not cause another load request.
        google.listener.onAdLoaded();
        assertEquals(1, google.loads);
        // Closing the ad clears the flag and starts a new cooldown, which the next idleFor runs
        // out.
        google.listener.onAdClosed();
        assertFalse(MainActivity.isStartTimer);
        idleFor(MainActivity.COUNTER_TIME);
        assertTrue(MainActivity.isStartTimer);

        main = launchWithAdMode("0");
        FacebookInterstitial facebook = new FacebookInterstitial(main);
        Method.interstitialAd = facebook;
        share = rows(page(main, 0), R.id.listviewstatus).get(0).findViewById(R.id.img_share_status);
        // The flag is static and outlives the first launch, so it is cleared to start the Facebook
        // half with the cooldown still running.
        MainActivity.isStartTimer_fb = false;
        share.performClick();
        assertEquals(0, facebook.loads);
        idleFor(MainActivity.COUNTER_TIME_fb);
        share.performClick();
        assertEquals(1, facebook.loads);
        facebook.listener.onInterstitialDismissed(null);
        assertFalse(MainActivity.isStartTimer_fb);
        idleFor(MainActivity.COUNTER_TIME_fb);
        assertTrue(MainActivity.isStartTimer_fb);
    }
}
