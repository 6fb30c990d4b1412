/*
 * Checks the save buttons on the Images and Videos rows and in the status viewer. Each tap must
 * show a ProgressDialog, copy the status file byte for byte into the saved folder, toast "File
 * saved" and add a row to the Saved page. awaitSaved bundles these checks and runs right after a
 * tap, so the latest dialog it reads is the one that tap opened. A source file deleted before its
 * save must still close the dialog, and a save over a same-named copy must replace it.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.evsabex.whtsappsaver.Activity.ViewStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Saving a status from the Images and Videos rows and from the status viewer. */
public class SaveTest extends AppTest {

    /**
     * It reads the latest dialog before waiting, so no other dialog may open in between. It waits
     * for the copy to exist and the dialog to close, then compares whole contents, so a stale or
     * partial copy fails.
     */
    private static void awaitSaved(File saved, File source) {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(ProgressDialog.class, progress.getClass());
        waitFor(() -> saved.exists() && !progress.isShowing());
        try {
            assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
        } catch (Exception e) {
            // The helper declares no checked exceptions, so a read failure becomes a test failure.
            throw new AssertionError(e);
        }
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowSaveButtonsCopyIntoANewSavedFolderAndReloadThePages() throws Exception {
        File photo = file(statuses(), "photo.jpg", 1000, "");
        File clip = file(statuses(), "clip.mp4", 2000, "movie");
        MainActivity main = launch();
        // The folder must be absent at first, so the first save has to create it.
        assertFalse(savedFolder().exists());

        rows(page(main, 0), R.id.listviewstatus).get(0).findViewById(R.id.img_download_status).performClick();
        awaitSaved(new File(savedFolder(), "photo.jpg"), photo);
        // Saved, page 2, gains one row per save: 1 after the photo, 2 after the clip.
        waitFor(() -> rows(page(main, 2), R.id.listviewdownload).size() == 1);

        rows(page(main, 1), R.id.listviewstatusVideo).get(0).findViewById(R.id.img_download_status).performClick();
        awaitSaved(new File(savedFolder(), "clip.mp4"), clip);
        waitFor(() -> rows(page(main, 2), R.id.listviewdownload).size() == 2);
    }

    @Test
    public void aStatusGoneBeforeItsSaveStillEndsTheProgressDialog() throws Exception {
        File photo = file(statuses(), "photo.jpg", 1000, "");
        File clip = file(statuses(), "clip.mp4", 2000, "movie");
        MainActivity main = launch();
        // The buttons are fetched while both rows still exist. The files are deleted afterwards,
        // so each tap starts a save whose source is gone.
        View[] saves = {rows(page(main, 0), R.id.listviewstatus).get(0).findViewById(R.id.img_download_status),
                rows(page(main, 1), R.id.listviewstatusVideo).get(0).findViewById(R.id.img_download_status)};
        photo.delete();
        clip.delete();

        for (View save : saves) {
            save.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Only the dialog's closing is required here: no copy and no toast are checked.
            waitFor(() -> !progress.isShowing());
        }
    }

    @Test
    public void theViewerSavesTheFileItShowsOverASameNamedOne() throws Exception {
        File photo = file(statuses(), "photo.jpg", 1000, "");
        file(statuses(), "newer.mp4", 2000, "movie");
        File earlier = file(savedFolder(), "photo.jpg", 500, "an earlier save");
        MainActivity main = launch();
        page(main, 1); // the Videos page has listed the statuses too

        rows(page(main, 0), R.id.listviewstatus).get(0).performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        ViewStatusActivity viewer = open(tapped);
        viewer.findViewById(R.id.img_download_view_status).performClick();

        // earlier has the same path as the new copy, so awaitSaved checks that photo's bytes
        // replaced its old content. newer.mp4 must not be saved alongside it.
        awaitSaved(earlier, photo);
        assertFalse(new File(savedFolder(), "newer.mp4").exists());
    }
}
