/*
 * Sets up the main pager and starts the interstitial cooldown for the ad mode named in saved
 * preferences. onCreate reads the timer and ad mode, puts the three-page PagesAdapter on the
 * pager, and for mode "1" or "0" requests that network's interstitial and starts its countdown,
 * whose end sets the matching static flag. Any other mode starts no countdown. The static fields
 * are shared with other classes, and each new MainActivity replaces them.
 */
package com.evsabex.whtsappsaver;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evsabex.whtsappsaver.Activity.Method;
import com.evsabex.whtsappsaver.Base.BaseActivity;
import com.evsabex.whtsappsaver.Fragment.Download;
import com.evsabex.whtsappsaver.Fragment.StatusFragment;
import com.evsabex.whtsappsaver.Fragment.VideoFragment;

/**
 * The main screen: a pager with the Images, Videos and Saved pages. Other screens reload the pages
 * by setting the static adapter on the static pager again, and read the interstitial cooldown
 * flags from here.
 */
public class MainActivity extends BaseActivity {

    public static ViewPager mainViewPager;
    public static PagesAdapter adapter;

    /**
     * Set true when the cooldown has run out; an interstitial is shown only while it is true.
     */
    public static boolean isStartTimer, isStartTimer_fb;
    /**
     * Cooldown lengths in milliseconds; both are set from the same saved timer.
     */
    public static long COUNTER_TIME, COUNTER_TIME_fb;

    SharedPrefernceUtility share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must exist before the timer is read below. A saved timer of "5" gives COUNTER_TIME 5000
        // ms; a non-numeric value makes Long.parseLong throw and onCreate fail.
        share = new SharedPrefernceUtility(this);

        // The settings give the cooldown in seconds.
        COUNTER_TIME = Long.parseLong(share.gettimer()) * 1000;
        COUNTER_TIME_fb = COUNTER_TIME;

        mainViewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new PagesAdapter(getSupportFragmentManager());
        mainViewPager.setAdapter(adapter);

        // matches with a plain digit pattern is an exact comparison. A value other than "1" or "0"
        // requests no interstitial and leaves both flags unchanged.
        if (share.getAddstatus().matches("1")) {
            Method.SendRequestInterAds(this);
            Timer(COUNTER_TIME).start();
        } else if (share.getAddstatus().matches("0")) {
            Method.SendRequestInterAds_fb(this);
            Timer_fb(COUNTER_TIME_fb).start();
        }

        // An intent whose delDown extra is "delete" opens straight on the Saved page at position
        // 2.
        if ("delete".equals(getIntent().getStringExtra("delDown"))) {
            mainViewPager.setCurrentItem(2);
        }
    }

    /**
     * Only onFinish does anything: once time runs out, it sets isStartTimer. The caller must call
     * start(), and nothing here sets the flag back to false.
     */
    public static CountDownTimer Timer(long time) {
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isStartTimer = true;
            }
        };
    }

    /**
     * Same as Timer, but for the Facebook flag isStartTimer_fb.
     */
    public static CountDownTimer Timer_fb(long time) {
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isStartTimer_fb = true;
            }
        };
    }

    /**
     * Positions 0 and 1 get the image and video fragments, and any other position gets Download.
     * The page count comes from TITLES, so the pager has 3 pages.
     */
    public static class PagesAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Images", "Videos", "Saved"};

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new StatusFragment();
            } else if (position == 1) {
                return new VideoFragment();
            }
            return new Download();
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }
    }
}
