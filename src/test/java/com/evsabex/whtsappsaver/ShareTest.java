/*
 * Checks the share and WhatsApp buttons on the three main pages, the status viewer, the saved
 * viewer and a StatusDownloadActivity built directly. Every tap must start a chooser wrapping an
 * ACTION_SEND intent. Its stream must be a content URI under the app's package as authority, sent
 * with the read-grant flag, that yields the file's exact bytes. The two tests run the same walk
 * and differ only in button ids and the expected target package: none for plain sharing,
 * com.whatsapp otherwise.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evsabex.whtsappsaver.Activity.StatusDownloadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The share and WhatsApp buttons of every list and viewer. */
public class ShareTest extends AppTest {

    private void assertSent(Activity from, File file, String toPackage) throws Exception {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getName().endsWith(".mp4") ? "video/*" : "image/*", send.getType());
        assertEquals(toPackage, send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName(), stream.getAuthority());
        // Reading through the app's content resolver proves the URI resolves to the file's
        // contents.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** Taps the button on each list's first row and in each viewer, and checks what is sent. */
    private void everyScreen(int rowButton, int statusViewerButton, int savedViewerButton, String toPackage)
            throws Exception {
        File photo = file(statuses(), "photo.jpg", 1000, "");
        File clip = file(statuses(), "clip.mp4", 2000, "movie");
        File saved = file(savedFolder(), "saved.mp4", 3000, "saved movie");
        MainActivity main = launch();
        // Index by index, page, list id and expected first file line up: Images lists photo,
        // Videos lists clip, Saved lists saved.
        int[] lists = {R.id.listviewstatus, R.id.listviewstatusVideo, R.id.listviewdownload};
        File[] first = {photo, clip, saved};
        for (int page = 0; page < 3; page++) {
            View row = rows(page(main, page), lists[page]).get(0);
            row.findViewById(rowButton).performClick();
            assertSent(main, first[page], toPackage);
        }

        rows(page(main, 0), R.id.listviewstatus).get(0).performClick();
        Activity statusViewer = open(shadowOf(main).getNextStartedActivity());
        statusViewer.findViewById(statusViewerButton).performClick();
        assertSent(statusViewer, photo, toPackage);

        rows(page(main, 2), R.id.listviewdownload).get(0).performClick();
        Activity savedViewer = open(shadowOf(main).getNextStartedActivity());
        savedViewer.findViewById(savedViewerButton).performClick();
        assertSent(savedViewer, saved, toPackage);

        // Built by Robolectric rather than opened from a tap, so this screen's own row buttons are
        // covered too.
        StatusDownloadActivity savedFiles = Robolectric.buildActivity(StatusDownloadActivity.class).setup().get();
        rows(savedFiles.getWindow().getDecorView(), R.id.listviewdownload).get(0).findViewById(rowButton).performClick();
        assertSent(savedFiles, saved, toPackage);
    }

    @Test
    public void shareButtonsSendTheFileThroughAChooser() throws Exception {
        everyScreen(R.id.img_share_status, R.id.img_share_status, R.id.img_all_share, null);
    }

    @Test
    public void whatsAppButtonsSendTheFileToWhatsAppOnly() throws Exception {
        everyScreen(R.id.img_whatsapp_share_all, R.id.img_whatsapp_share_all, R.id.img_whatsapp_shr, "com.whatsapp");
    }
}
