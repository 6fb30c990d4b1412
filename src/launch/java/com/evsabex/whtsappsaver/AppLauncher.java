/*
 * Runs the app once under Robolectric and prints what its main screen shows. start() serves the
 * settings file from a local HTTP server on a free port, puts that server's URL in the
 * settings.url system property, and copies the status files named by the statuses property into
 * the emulated WhatsApp statuses folder. It then starts the launcher activity and idles until that
 * activity opens another one or shows an alert dialog. If the main screen opens, allowPermissions
 * answers its permission request and show prints each page's rows or help text and saves a PNG of
 * the screen. The server is stopped in the finally block whatever happens.
 */
package com.evsabex.whtsappsaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import settingsserver.SettingsServer;

/**
 * Starts the app as a user would, in its host (Robolectric), and does the host's part only: it
 * puts the user's statuses on the device, starts the launcher activity against the settings server
 * stand-in, allows the storage permissions when asked, and shows what the main screen holds. Not a
 * test: the start profile runs it (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class AppLauncher {
    /**
     * List ids indexed by pager position, so this must follow the pager's order: Images at 0,
     * Videos at 1, Saved at 2.
     */
    private static final int[] LISTS = {R.id.listviewstatus, R.id.listviewstatusVideo, R.id.listviewdownload};

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address on the next line.
        HttpServer server = SettingsServer.start(0, Paths.get("stubs/settingsserver/settings.properties"));
        try {
            System.setProperty("settings.url", "http://127.0.0.1:" + server.getAddress().getPort() + SettingsServer.PATH);
            copyStatuses(new File(System.getProperty("statuses", "")));

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = start(launch);
            Intent next = null;
            // Each round sleeps 50 ms of real time so the background settings request can run,
            // then moves the looper clock on 100 ms. It stops early once an activity is started or
            // a dialog appears. At most 300 rounds gives about 15 s of real time and 30 s of
            // looper time.
            for (int i = 0; i < 300 && next == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(splash).getNextStartedActivity();
            }
            // No started activity means the splash stopped at a dialog or the loop ran out, so
            // only the dialog's message, if any, is printed.
            if (next == null) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("The app shows: " + (dialog == null ? "nothing" : shadowOf(dialog).getMessage()));
                return;
            }
            // The cast expects the splash to open MainActivity; any other activity class throws
            // ClassCastException here.
            MainActivity main = (MainActivity) start(next);
            allowPermissions(main);
            show(main);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Needs an explicit intent, because a null component fails here. setup() drives the activity
     * through create, start and resume, and the idle lets work it posted run before it is
     * returned.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void copyStatuses(File folder) throws Exception {
        // The folder the app reads statuses from; mkdirs creates it on a fresh emulated storage.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        File[] files = folder.listFiles();
        // listFiles returns null when the path is missing or is not a directory, so a bad statuses
        // property stops the run here.
        if (files == null) {
            throw new IllegalArgumentException("Give a folder of statuses: -Dstatuses=<folder>");
        }
        for (File file : files) {
            File copy = new File(statuses, file.getName());
            // Files.copy without options throws FileAlreadyExistsException if a file of that name
            // is already in the statuses folder.
            Files.copy(file.toPath(), copy.toPath());
            // Keeps the source's modification time, because the lists order files newest first by
            // that time.
            copy.setLastModified(file.lastModified());
        }
    }

    /** Taps Allow on the permission dialog that the app's request opens. */
    private static void allowPermissions(Activity main) throws Exception {
        // If MainActivity started no activity, there is no permission request to answer.
        Intent asked = shadowOf(main).getNextStartedActivity();
        if (asked == null) {
            return;
        }
        Activity dialog = start(asked);
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        // Grants at application level first, then delivers GRANTED for every requested permission,
        // in an array of the same length, to the permission activity. The app then sees both the
        // held permission and the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets the work triggered by the grant run, such as the lists loading.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(MainActivity main) throws Exception {
        ViewPager pager = MainActivity.mainViewPager;
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Passing false switches without the scroll animation, and the idle lets the page's
            // fragment create its view.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + pager.getAdapter().getPageTitle(page) + " ==");
            // FragmentPagerAdapter tags each fragment as "android:switcher:<pager id>:<position>",
            // which is how the page's fragment is found.
            Fragment fragment = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
            View help = fragment.getView().findViewById(R.id.rel_help);
            // A visible help panel means the page has nothing to list, so its text is printed in
            // place of rows.
            if (help != null && help.getVisibility() == View.VISIBLE) {
                System.out.println("  (help) " + main.getString(R.string.help_text));
                continue;
            }
            RecyclerView list = fragment.getView().findViewById(LISTS[page]);
            if (list.getAdapter() == null) {
                continue;
            }
            // Reads the adapter's private filesList by reflection to get the File behind each row.
            // An adapter without that field throws NoSuchFieldException.
            Field field = list.getAdapter().getClass().getDeclaredField("filesList");
            field.setAccessible(true);
            List<?> files = (List<?>) field.get(list.getAdapter());
            // Only the rows RecyclerView has laid out are printed, not every file.
            // getChildAdapterPosition maps each row to its index in filesList.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView label = row.findViewById(R.id.txtname);
                File file = (File) files.get(list.getChildAdapterPosition(row));
                System.out.println("  " + label.getText() + "  " + file.getName());
            }
        }
        // Returns to the first page so the screenshot shows the Images page.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The qualifiers give a 400 by 700 dp
        // screen at xhdpi, two pixels per dp, so about 800 by 1400 px. NATIVE graphics mode makes
        // the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; if the target folder is missing, FileOutputStream
        // throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
