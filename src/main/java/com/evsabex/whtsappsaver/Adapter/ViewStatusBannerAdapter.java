/*
 * Backs a ViewPager with one FragmentStatePagerAdapter page per file. Each page is a
 * FragmentStatusViewPager built from the file's absolute path. The base class saves and destroys
 * the state of pages that scroll far off-screen. The count follows the file list passed in.
 */
package com.evsabex.whtsappsaver.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evsabex.whtsappsaver.Fragment.FragmentStatusViewPager;

import java.io.File;
import java.util.ArrayList;

public class ViewStatusBannerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<File> files;
    FragmentManager manager;
    private int pos = 0;
    private int currpos;
    boolean isRecent = false;


    public ViewStatusBannerAdapter(FragmentManager fm, ArrayList<File> files, int pos, boolean isRecent) {
        super(fm);
        this.manager = fm;
        this.isRecent = isRecent;
        this.files = files;
        this.pos = pos;

    }

    @Override
    public Fragment getItem(int position) {

        // A fragment is created afresh from the path whenever the pager needs a page whose state
        // is not already held.
        return FragmentStatusViewPager.getInstance(files.get(position).getAbsoluteFile().toString());
    }

    @Override
    public int getCount() {

        return files.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // This delegates so the base class can save the fragment's state before it is removed.
        super.destroyItem(container, position, object);
    }
}
