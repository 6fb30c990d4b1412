/*
 * Opens the status viewer and the saved viewer by tapping rows on MainActivity's pages. Each must
 * show either a picture with the video hidden, or a video that loops once prepared. The saved
 * viewer's TouchImageView gets a two-finger pinch built from synthetic MotionEvents. Its delete
 * must move the file back to the statuses folder, set isstored to 0 in the DBhelper database and
 * restart MainActivity with delDown. When the move cannot happen, the saved file must stay.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.Utils.DBhelper;
import com.evsabex.whtsappsaver.Utils.TouchImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The status viewer and the saved viewer, opened by a row tap. */
public class ViewerTest extends AppTest {
    /**
     * Event clock shared by every touch call. Each call adds 20 ms, so events carry increasing
     * times across the test.
     */
    private static long time;

    private static void assertShowsPicture(ImageView image, VideoView video) {
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, video.getVisibility());
    }

    /**
     * Fires the view's prepared listener by hand with a new MediaPlayer. The listener must turn
     * looping on for that player and start playback.
     */
    private static void assertLoops(VideoView video, ImageView image, File file) {
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertTrue(video.isPlaying());
    }

    /**
     * Taps the row at index row in the given list on the given page and opens the activity that
     * tap started.
     */
    private static Activity openRow(MainActivity main, int page, int list, int row) throws Exception {
        rows(page(main, page), list).get(row).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void statusViewerShowsTheTappedImageOrLoopsTheTappedVideo() throws Exception {
        file(statuses(), "photo.jpg", 1000, "");
        File clip = file(statuses(), "clip.mp4", 2000, "movie");
        MainActivity main = launch();

        Activity picture = openRow(main, 0, R.id.listviewstatus, 0);
        assertShowsPicture(picture.findViewById(R.id.img_back_status), picture.findViewById(R.id.videoViewVideoMedia));
        // The back button must finish the viewer.
        picture.findViewById(R.id.img_back).performClick();
        assertTrue(picture.isFinishing());

        Activity movie = openRow(main, 1, R.id.listviewstatusVideo, 0);
        assertLoops(movie.findViewById(R.id.videoViewVideoMedia), movie.findViewById(R.id.img_back_status), clip);
    }

    /** A touch screen event with a finger at each x, on one line. */
    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids are the array indexes and every finger sits at y 200, so fingers differ only
        // in x.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        time += 20;
        // Down time is 0 and event time is the running counter. The pointer count equals the
        // number of xs, and the source is the touchscreen.
        return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Horizontal scale from the view's image matrix, compared before and after the pinch.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void savedViewerZoomsThePictureAndItsDeleteMovesTheFileBackToTheStatuses() throws Exception {
        File saved = file(savedFolder(), "keep.jpg", 1000, "");
        File clip = file(savedFolder(), "older.mp4", 500, "movie");
        // the database an install of the previous version left
        app.openOrCreateDatabase(DBhelper.DATABASE_NAME, 0, null).setVersion(DBhelper.DATABASE_VERSION - 1);
        MainActivity main = launch();

        Activity viewer = openRow(main, 2, R.id.listviewdownload, 0);
        TouchImageView picture = viewer.findViewById(R.id.img_back_download);
        assertShowsPicture(picture, viewer.findViewById(R.id.videoViewVideoMedia_download));
        float before = scale(picture);
        // First finger down at x 60, then a second at 260, pointer index 1 packed into the
        // action's high bits. Each move spreads both 10 px further out, and the last puts them at
        // 10 and 310: a span of 300 against 200 at the start.
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        for (int spread = 10; spread <= 50; spread += 10) {
            picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60 - spread, 260 + spread));
        }
        // The span grew 1.5 times; the image scale need only exceed 1.2 times its start.
        assertTrue(scale(picture) > before * 1.2f);

        viewer.findViewById(R.id.img_delete_status_dwl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file goes back under the statuses folder with its name unchanged.
        File moved = new File(statuses(), "keep.jpg");
        waitFor(() -> moved.exists() && !saved.exists());
        // The row keyed by the saved path must now have isstored 0.
        try (Cursor row = new DBhelper(app).getReadableDatabase()
                .rawQuery("SELECT isstored FROM file_list WHERE mlist_path = ?", new String[] {saved.getAbsolutePath()})) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(0));
        }
        // After the delete the viewer restarts MainActivity with delDown set to delete.
        Intent reopened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("delete", reopened.getStringExtra("delDown"));

        // With keep.jpg gone, the first saved row is older.mp4, so this opens the video viewer.
        Activity movie = openRow(main, 2, R.id.listviewdownload, 0);
        assertLoops(movie.findViewById(R.id.videoViewVideoMedia_download), movie.findViewById(R.id.img_back_download), clip);
    }

    @Test
    public void aSavedFileThatCannotBeMovedBackToTheStatusesIsKept() throws Exception {
        File saved = file(savedFolder(), "keep.jpg", 1000, "");
        // A plain file takes the statuses folder's path, so moving keep.jpg back there cannot
        // succeed.
        file(statuses().getParentFile(), statuses().getName(), 1000, "a file, not a folder");
        MainActivity main = launch();

        Activity viewer = openRow(main, 2, R.id.listviewdownload, 0);
        viewer.findViewById(R.id.img_delete_status_dwl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failed move is detected by a log entry under tag RecyclerV. After that, the saved
        // file must still exist.
        waitFor(() -> !ShadowLog.getLogsForTag("RecyclerV").isEmpty());
        assertTrue(saved.exists());
    }
}
