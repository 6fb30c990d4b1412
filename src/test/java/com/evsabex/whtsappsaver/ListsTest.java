/*
 * Tests the three lists on the main pager. Tests create files with chosen modification times in
 * the statuses or saved folder and launch the app. They then pair each row's label with the file
 * its tap sends to the viewer, so the order is checked against what actually opens. Other tests
 * check delete confirmation against the Download database, and the help panel shown when folders
 * are empty.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.whtsappsaver.Activity.ViewDownloadActivity;
import com.evsabex.whtsappsaver.Activity.ViewStatusActivity;
import com.evsabex.whtsappsaver.Fragment.Download;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The three lists, their order and filters, and the help panel. */
public class ListsTest extends AppTest {

    /** Each row's label and the file that a tap on it opens, in list order. */
    private static List<String> tapEach(MainActivity main, List<View> rows, Class<?> viewer) {
        // Each tap must start the given viewer class; the started intents are taken in tap order,
        // and the file name comes from the image extra.
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            row.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(viewer.getName(), opened.getComponent().getClassName());
            TextView label = row.findViewById(R.id.txtname);
            shown.add(label.getText() + " " + new File(opened.getStringExtra("image")).getName());
        }
        return shown;
    }

    /**
     * Mixes extensions and letter case with distinct times, so both filtering and newest-first
     * order can be checked.
     */
    private void statusesOfEveryKind() throws Exception {
        file(statuses(), "old.jpg", 1000, "");
        file(statuses(), "new.jpg", 3000, "");
        file(statuses(), "clip.mp4", 2000, "movie");
        file(statuses(), "late.mp4", 4000, "movie");
        file(statuses(), "anim.gif", 2500, "gif");
        file(statuses(), "pic.png", 5000, "png");
        file(statuses(), "UPPER.JPG", 5000, "jpg");
    }

    @Test
    public void imagesPageListsOnlyTheJpgStatusesNewestFirstAsPhotosWithThumbnails() throws Exception {
        statusesOfEveryKind();
        MainActivity main = launch();
        View images = page(main, 0);

        List<View> rows = rows(images, R.id.listviewstatus);
        // Only lowercase .jpg files appear, ordered by time: new.jpg at 3000 before old.jpg at
        // 1000. UPPER.JPG and pic.png at 5000 are left out.
        assertEquals(List.of("Photo new.jpg", "Photo old.jpg"), tapEach(main, rows, ViewStatusActivity.class));
        ImageView thumbnail = rows.get(0).findViewById(R.id.img_show_status);
        assertNotNull(thumbnail.getDrawable());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.vediothumb).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.rel_help).getVisibility());
    }

    @Test
    public void videosPageListsOnlyTheMp4StatusesNewestFirstAsVideos() throws Exception {
        statusesOfEveryKind();
        MainActivity main = launch();

        List<View> rows = rows(page(main, 1), R.id.listviewstatusVideo);
        // late.mp4 at 4000 comes before clip.mp4 at 2000.
        assertEquals(List.of("Video late.mp4", "Video clip.mp4"), tapEach(main, rows, ViewStatusActivity.class));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.vediothumb).getVisibility());
    }

    @Test
    public void savedPageListsSavedFilesNewestFirstAndDeletesAfterConfirming() throws Exception {
        file(savedFolder(), "a.jpg", 1000, "");
        File gif = file(savedFolder(), "b.gif", 3000, "gif");
        File clip = file(savedFolder(), "c.mp4", 2000, "movie");
        file(savedFolder(), "d.png", 4000, "png");
        MainActivity main = launch();
        View saved = page(main, 2);
        // records of two saved files, whose ids are not their list positions
        for (File record : new File[] {clip, gif}) {
            // The clip gets id 0 and the gif id 1. In the list the gif sits at position 0 and the
            // clip at 1.
            Download.sd.execSQL("INSERT INTO file_list_download VALUES (?, ?, 1)",
                    new Object[] {record == clip ? 0 : 1, record.getAbsolutePath()});
        }

        List<View> rows = rows(saved, R.id.listviewdownload);
        // Newest first: b.gif at 3000, c.mp4 at 2000, a.jpg at 1000. d.png at 4000 is left out,
        // and the gif is labelled Photo.
        assertEquals(List.of("Photo b.gif", "Video c.mp4", "Photo a.jpg"),
                tapEach(main, rows, ViewDownloadActivity.class));

        rows.get(0).findViewById(R.id.img_delete_status).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete...", shadowOf(confirm).getTitle().toString());
        // Cancelling must keep all three rows.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, rows(saved, R.id.listviewdownload).size());

        rows.get(0).findViewById(R.id.img_delete_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000); // the row's removal animates
        assertFalse(gif.exists());
        // Only the clip's record, id 0, remains. Deleting the row at position 0 therefore removed
        // the gif's record, not the record whose id matches the position.
        try (Cursor left = Download.sd.rawQuery("SELECT mlist_path_down FROM file_list_download", null)) {
            assertTrue(left.moveToFirst());
            assertEquals(clip.getAbsolutePath(), left.getString(0));
            assertEquals(1, left.getCount());
        }
        assertEquals(List.of("Video c.mp4", "Photo a.jpg"),
                tapEach(main, rows(saved, R.id.listviewdownload), ViewDownloadActivity.class));
    }

    @Test
    public void emptyFoldersShowTheHelpPanelWhoseButtonOpensWhatsApp() throws Exception {
        // Installed before launch so the help button has a launcher activity to resolve.
        ComponentName whatsapp = installWhatsApp();
        MainActivity main = launch();

        // Checks the Images and Saved pages; each button tap must start the installed WhatsApp
        // component.
        for (int position : new int[] {0, 2}) {
            View help = page(main, position).findViewById(R.id.rel_help);
            assertEquals(View.VISIBLE, help.getVisibility());
            help.findViewById(R.id.btn_open_whats_app).performClick();
            assertEquals(whatsapp, shadowOf(main).getNextStartedActivity().getComponent());
        }
    }
}
