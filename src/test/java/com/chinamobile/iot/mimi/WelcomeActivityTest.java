/*
 * Runs the launcher activity against a version file that the update check reads. offer rewrites
 * that file for each case, and the shipped copy is restored after every test. A launch either
 * shows a CheckUpdateDialog or goes on to the main action, and since the check is asynchronous
 * each test waits for whichever comes. The cases cover equal, newer released, forced, unreleased
 * and unreadable versions.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chinamobile.iot.mimi.dialog.CheckUpdateDialog;
import com.chinamobile.iot.mimi.utils.Contants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class WelcomeActivityTest extends AppTestBase {

    /**
     * The build passes in the path of the file the update check reads as the stub.version.file
     * system property.
     */
    private static final Path SETTINGS = Paths.get(System.getProperty("stub.version.file"));
    private static final Path SHIPPED = Paths.get("stubs/server/version.properties");

    @After
    public void restoreSettings() throws Exception {
        // Restores the shipped file so an offer written by one test cannot carry over into the
        // next.
        Files.copy(SHIPPED, SETTINGS, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Writes the four keys in properties form: force is the version threshold below which
     * declining closes the app, and online 1 marks the version as released.
     */
    private static void offer(String version, int force, int online) throws Exception {
        Files.write(SETTINGS, ("currentVersion=" + version + "\nforceUpgradeVersion=" + force
                + "\ndownLoadUrl=https://www.service.example/new.apk\nisOnlineSuccess=" + online + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private Activity launch() throws Exception {
        AppHost.grantManifestPermissions();
        // Uses the package's launcher intent, which the first test shows resolves to
        // WelcomeActivity.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        return AppHost.start(launcher);
    }

    private static Intent awaitStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent it polls for; the result stays
        // null if nothing starts within 15 s.
        Intent[] started = new Intent[1];
        AppHost.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        return started[0];
    }

    private static CheckUpdateDialog awaitOffer() {
        assertTrue(AppHost.runUntil(() -> AppHost.showingDialog() instanceof CheckUpdateDialog, 15000));
        return (CheckUpdateDialog) AppHost.showingDialog();
    }

    @Test
    public void sameVersionGoesOnToMainScreen() throws Exception {
        Activity welcome = launch();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertEquals(Contants.MAIN_ACTION_STRING, awaitStarted(welcome).getAction());
        // The welcome screen finishes once it has started the main screen.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void newerReleasedVersionOffersDownload() throws Exception {
        offer("1.0.10", 103, 1);
        Activity welcome = launch();
        CheckUpdateDialog dialog = awaitOffer();
        assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains("发现新版本，请更新~"));

        dialog.findViewById(R.id.ok).performClick();
        Intent download = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.service.example/new.apk", download.getDataString());
        // Accepting opens the download URL and finishes the welcome screen.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void decliningUpdateClosesOnlyBelowForcedVersion() throws Exception {
        offer("1.1", 104, 1);
        Activity forced = launch();
        awaitOffer().findViewById(R.id.cannel).performClick();
        // With force 104 the installed build is below the threshold, so declining closes the app
        // and starts nothing.
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());

        // With force 103 it is not below, so declining goes on to the main screen.
        offer("1.1", 103, 1);
        Activity optional = launch();
        awaitOffer().findViewById(R.id.cannel).performClick();
        assertEquals(Contants.MAIN_ACTION_STRING, shadowOf(optional).getNextStartedActivity().getAction());
    }

    @Test
    public void unreleasedVersionIsNotOffered() throws Exception {
        // A newer version with isOnlineSuccess 0 is not offered.
        offer("2.0", 200, 0);
        Activity welcome = launch();
        assertEquals(Contants.MAIN_ACTION_STRING, awaitStarted(welcome).getAction());
        assertNull(AppHost.showingDialog());

        // A version string that does not parse as numbers is not offered either.
        offer("1.1 beta", 103, 1);
        Activity unreadable = launch();
        assertEquals(Contants.MAIN_ACTION_STRING, awaitStarted(unreadable).getAction());
    }
}
