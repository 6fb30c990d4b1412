/*
 * Opens StatusDownloadActivity by intent once MainActivity has launched, and checks its list of
 * saved files. Tapping a row must start ViewDownloadActivity with the file path in the image
 * extra. Deleting a row, after confirming the dialog, must remove both the file and its row.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evsabex.whtsappsaver.Activity.StatusDownloadActivity;
import com.evsabex.whtsappsaver.Activity.ViewDownloadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The saved files screen, started by intent. */
public class SavedFilesScreenTest extends AppTest {

    @Test
    public void listsTheSavedFilesOpensOneAndDropsTheRowOfADeletedFile() throws Exception {
        file(savedFolder(), "one.jpg", 1000, "");
        file(savedFolder(), "two.mp4", 2000, "movie");
        launch();
        StatusDownloadActivity screen = open(new Intent(app, StatusDownloadActivity.class));
        View window = screen.getWindow().getDecorView();
        List<View> rows = rows(window, R.id.listviewdownload);
        assertEquals(2, rows.size());

        rows.get(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewDownloadActivity.class.getName(), opened.getComponent().getClassName());
        // The path from the tap identifies the file behind row 0, so the delete check does not
        // depend on row order.
        File first = new File(opened.getStringExtra("image"));

        rows.get(0).findViewById(R.id.img_delete_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second of idle time lets the delete and the list refresh finish before the checks.
        idleFor(1000);
        assertFalse(first.exists());
        rows = rows(window, R.id.listviewdownload);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        File left = new File(shadowOf(screen).getNextStartedActivity().getStringExtra("image"));
        // The one row left must point at the only file still in the folder.
        assertEquals(List.of(left), List.of(savedFolder().listFiles()));
    }
}
