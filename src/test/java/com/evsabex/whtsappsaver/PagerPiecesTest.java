/*
 * Mounts the two status pager adapters one after another on a ViewStatusActivity's ViewPager and
 * checks each page. A .jpg page must show a picture, and a .mp4 page must show a VideoView pointed
 * at the file's path. Leaving a video page must pause it. ViewStatusBannerAdapter builds
 * fragments, so its current page is found through the fragment manager. ViewPagerStatusAdapter's
 * pages are read as pager children, and its VideoView and MediaController are read from static
 * fields.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.Activity.ViewStatusActivity;
import com.evsabex.whtsappsaver.Adapter.ViewPagerStatusAdapter;
import com.evsabex.whtsappsaver.Adapter.ViewStatusBannerAdapter;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The status pager pieces, mounted on the status viewer's ViewPager. */
public class PagerPiecesTest extends AppTest {

    /**
     * Returns the view of the first fragment whose user-visible hint is true, relying on only the
     * current page carrying it. It throws when no fragment has it, so a page that never became
     * current fails here rather than as a null view later.
     */
    private static View currentPage(ViewStatusActivity viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void theCurrentPageShowsItsPictureOrItsVideoAndASwipeStopsTheVideoLeftBehind() throws Exception {
        File photo = file(statuses(), "photo.jpg", 1000, "");
        File clip = file(statuses(), "clip.mp4", 2000, "movie");
        ViewStatusActivity viewer = open(new Intent(app, ViewStatusActivity.class)
                .putExtra("image", photo.getAbsolutePath()));
        ViewPager pager = viewer.findViewById(R.id.viewpager_status);
        // Forced visible so the assertions below do not depend on how the viewer first set this
        // pager.
        pager.setVisibility(View.VISIBLE);

        // The adapter takes the file list, a start index and a boolean. With index 0 and photo
        // first, the current page is the picture.
        pager.setAdapter(new ViewStatusBannerAdapter(viewer.getSupportFragmentManager(),
                new ArrayList<>(List.of(photo, clip)), 0, false));
        idle();
        View page = currentPage(viewer);
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_back_status_frg).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.img_back_status_frg)).getDrawable());

        pager.setAdapter(new ViewStatusBannerAdapter(viewer.getSupportFragmentManager(),
                new ArrayList<>(List.of(clip, photo)), 0, false));
        idle();
        VideoView video = currentPage(viewer).findViewById(R.id.videoViewVideoMedia_frg);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(clip.getAbsolutePath(), shadowOf(video).getVideoURIString());
        // Start, swipe away and swipe back covers both directions. Leaving page 0 pauses the
        // video, and returning plays the same VideoView instance again.
        video.start();
        pager.setCurrentItem(1);
        idle();
        assertNotNull(((ImageView) currentPage(viewer).findViewById(R.id.img_back_status_frg)).getDrawable());
        assertFalse(video.isPlaying());
        pager.setCurrentItem(0);
        idle();
        assertTrue(video.isPlaying());

        // The start index is 1 and the pager moves to item 1, the clip. Two children means both
        // pages were built, and the loop below requires exactly one to carry a visible video.
        pager.setAdapter(new ViewPagerStatusAdapter(viewer, new ArrayList<>(List.of(photo, clip)), 1));
        pager.setCurrentItem(1);
        idle();
        assertEquals(2, pager.getChildCount());
        int videos = 0;
        for (int i = 0; i < 2; i++) {
            View child = pager.getChildAt(i);
            ImageView image = child.findViewById(R.id.img_back_status);
            VideoView movie = child.findViewById(R.id.videoViewVideoMedia);
            if (movie.getVisibility() == View.VISIBLE) {
                assertEquals(clip.getAbsolutePath(), shadowOf(movie).getVideoURIString());
                assertEquals(View.GONE, image.getVisibility());
                // A static field of the adapter, expected to be set once a video page exists.
                assertNotNull(ViewPagerStatusAdapter.mediaController);
                videos++;
            } else {
                assertNotNull(image.getDrawable());
            }
        }
        assertEquals(1, videos);

        // With the clip at item 0 and current, the static videoViewVideoMedia holds its view.
        // Moving to item 1 must pause it.
        pager.setAdapter(new ViewPagerStatusAdapter(viewer, new ArrayList<>(List.of(clip, photo, photo)), 0));
        idle();
        video = ViewPagerStatusAdapter.videoViewVideoMedia;
        video.start();
        pager.setCurrentItem(1);
        idle();
        assertFalse(video.isPlaying());
    }
}
