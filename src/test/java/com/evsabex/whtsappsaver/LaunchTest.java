/*
 * Tests the splash screen's start-up against different servers. Each test points settings.url at
 * the local settings server, at a server that answers with HTML, or at a port nothing listens on.
 * It then starts the splash and checks either the intent it opens with the preferences and static
 * fields it saved, or the error dialog it shows instead.
 */
package com.evsabex.whtsappsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The launch asks the settings server, saves what it serves and opens the main screen. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherSavesTheServedSettingsAndOpensTheMainScreenAfterASecond() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        serve(SETTINGS);

        Intent main = shadowOf(startSplash()).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags are compared exactly, so the main screen must clear the splash's task and add
        // no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        SharedPrefernceUtility prefs = new SharedPrefernceUtility(app);
        // Each preference must hold the served file's matching entry.
        assertEquals("google-banner-unit", prefs.getbanner());
        assertEquals("facebook-banner-placement", prefs.getbanner_fb());
        assertEquals("google-interstitial-unit", prefs.getintertitaial());
        assertEquals("facebook-interstitial-placement", prefs.getintertitaial_fb());
        assertEquals("1", prefs.getAddstatus());
        assertEquals("5", prefs.gettimer());
        assertEquals("com.evsabex.whtsappsaver", prefs.getPkg_Name());
        // The splash also copies the banner, ad mode and timer into static fields that other
        // screens read.
        assertEquals("google-banner-unit", SplashScreenActivity.banner);
        assertEquals("1", SplashScreenActivity.addstatus);
        assertEquals("5", SplashScreenActivity.timer);
    }

    @Test
    public void aReplyWithAnotherStatusKeepsTheSavedSettingsAndStillOpensTheMainScreen() throws Exception {
        // Saves ad mode "0" first, then serves an empty temporary file, so the reply carries none
        // of the expected settings.
        new SharedPrefernceUtility(app).setAddstatus("0");
        Path noSuchApp = Files.createTempFile("settings", ".properties");
        serve(noSuchApp);

        Intent main = shadowOf(startSplash()).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The static copies follow preferences, so the screens' taps have an ad mode to read.
        assertEquals("0", SplashScreenActivity.addstatus);
        assertEquals("12", SplashScreenActivity.timer);
        assertEquals("", SplashScreenActivity.banner);
    }

    @Test
    public void aMalformedReplyShowsTheDialogThatEndsInOne() throws Exception {
        // Port 0 on loopback picks a free port. Every path answers 200 with an HTML body that
        // cannot be parsed as settings.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>not json</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            System.setProperty("settings.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
            SplashScreenActivity splash = startSplash();

            // The trailing "1" tells this case apart from the unreachable-server message tested
            // below.
            assertEquals("Please Check Internet Conection..1",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void anUnreachableServerShowsTheErrorDialogWhoseOkClosesTheSplash() throws Exception {
        int closedPort;
        // Binds a port and closes it again, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("settings.url", "http://127.0.0.1:" + closedPort + "/Api/Master/GetSetting");

        SplashScreenActivity splash = startSplash();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Check Internet Conection..", shadowOf(dialog).getMessage().toString());
        assertEquals("Please Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Tapping the dialog's positive button must finish the splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }
}
