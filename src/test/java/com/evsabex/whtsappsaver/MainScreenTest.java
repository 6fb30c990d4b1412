/*
 * Drives MainActivity under Robolectric. It checks the three-page pager and the fragment behind
 * each page. It checks the permission flow that refills the Images list once storage is granted,
 * the isStartTimer flag that flips after COUNTER_TIME, and the delDown extra that moves the pager
 * to its last page. The tests read MainActivity's static fields directly, so each assertion
 * depends on the activity launched in that same test having set them.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;

import com.evsabex.whtsappsaver.Fragment.Download;
import com.evsabex.whtsappsaver.Fragment.StatusFragment;
import com.evsabex.whtsappsaver.Fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;


/** The main screen's pager, its reload once storage is allowed, the cooldown and delDown. */
public class MainScreenTest extends AppTest {

    @Test
    public void threePagesReloadOnceTheUserAllowsStorage() throws Exception {
        // With both storage permissions denied, the launch starts a separate activity to ask for
        // them, which the test later takes as the next started activity.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        PagerAdapter adapter = MainActivity.mainViewPager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Images", adapter.getPageTitle(0));
        assertEquals("Videos", adapter.getPageTitle(1));
        assertEquals("Saved", adapter.getPageTitle(2));
        assertTrue(MainActivity.adapter.getItem(0) instanceof StatusFragment);
        assertTrue(MainActivity.adapter.getItem(1) instanceof VideoFragment);
        assertTrue(MainActivity.adapter.getItem(2) instanceof Download);
        assertEquals(0, rows(page(main, 0), R.id.listviewstatus).size());

        // A status arrives while the permission dialog is up; Allow reloads the pages.
        file(statuses(), "new.jpg", 1000, "");
        // new.jpg exists only after launch, so one row on Images afterwards proves the pages
        // reloaded.
        Activity asking = open(shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Granting in the shadow app and then calling onRequestPermissionsResult by hand plays the
        // user's Allow tap.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The condition goes to waitFor instead of an immediate assertion, so the reload may
        // complete after the callback returns.
        waitFor(() -> rows(page(main, 0), R.id.listviewstatus).size() == 1);
    }

    @Test
    public void aUserWhoDeniedStorageOnceIsAskedAgain() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        for (String permission : storage) {
            // Rationale true for both permissions plays a user who denied once before. The request
            // must still list exactly both, in this order, because assertArrayEquals compares by
            // position.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Activity asking = open(shadowOf(launch()).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        // Nothing is asserted after the second denial, so this step only requires that handling it
        // does not throw.
        asking.onRequestPermissionsResult(request.requestCode, storage,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void theCooldownRunsOutAfterTheServedTimeAndDelDownOpensTheSavedPage() throws Exception {
        MainActivity main = launch();
        assertEquals(5000, MainActivity.COUNTER_TIME);
        // Idling 4000 ms stays under the 5000 ms COUNTER_TIME, so the flag is still false. Another
        // 1100 ms makes 5100 ms, past the limit, and it turns true.
        idleFor(4000);
        assertFalse(MainActivity.isStartTimer);
        idleFor(1100);
        assertTrue(MainActivity.isStartTimer);
        assertEquals(0, MainActivity.mainViewPager.getCurrentItem());

        Intent deleted = new Intent(main, MainActivity.class).putExtra("delDown", "delete");
        open(deleted);
        // Reopening with delDown set to delete must move the pager to index 2, the Saved page.
        assertEquals(2, MainActivity.mainViewPager.getCurrentItem());
    }
}
