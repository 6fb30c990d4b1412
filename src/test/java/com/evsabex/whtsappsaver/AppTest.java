package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import settingsserver.SettingsServer;

/**
 * Runs the app under Robolectric as a user does: real files in the emulated external storage, the
 * settings server stand-in behind the launch, and each screen opened from the intent the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static final Path SETTINGS = Paths.get("stubs/settingsserver/settings.properties");
    protected Application app;
    private HttpServer server;

    @Before
    public void cleanState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches the first test's storage root; Dexter would keep a request pending.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.mainViewPager = null;
        MainActivity.isStartTimer = false;
        MainActivity.isStartTimer_fb = false;
        SplashScreenActivity.addstatus = null;
    }

    @After
    public void stopServer() {
        System.clearProperty("settings.url");
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the app at the settings server stand-in serving the given file. */
    protected void serve(Path settings) throws Exception {
        stopServer();
        server = SettingsServer.start(0, settings);
        System.setProperty("settings.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + SettingsServer.PATH);
    }

    /** Starts the splash and idles through the settings reply and the 1 s hand-over. */
    protected SplashScreenActivity startSplash() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what earlier taps started is not the splash's
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> {
            idleFor(50);
            return shadowOf(splash).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        return splash;
    }

    /** Launches the app against the stand-in's own settings and returns the MainActivity it opens. */
    protected MainActivity launch() throws Exception {
        return launch(SETTINGS);
    }

    protected MainActivity launch(Path settings) throws Exception {
        serve(settings);
        Intent main = shadowOf(startSplash()).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", main);
        return open(main);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while its clock moves on by this many milliseconds. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while background threads run. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static File statuses() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    protected static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/VidStatusDownload");
    }

    /** Writes a file; a .jpg gets a real picture, anything else the given bytes. */
    protected static File file(File folder, String name, long modified, String content) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(content.getBytes());
            }
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** The view of the main pager's page at this position. */
    protected static View page(MainActivity main, int position) {
        MainActivity.mainViewPager.setCurrentItem(position, false);
        idle();
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + MainActivity.mainViewPager.getId() + ":" + position)
                .getView();
    }

    protected static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Installs WhatsApp on the device: a package with a launcher activity. */
    protected ComponentName installWhatsApp() {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        return whatsapp;
    }
}
