package com.chinamobile.iot.mimi;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher activity as the host would, against the stub server,
 * for -Dmimi.seconds (default 15) at -Dmimi.lat / -Dmimi.lon, then prints what the screen shows.
 * Not part of the normal test run (its name matches no test pattern); README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.grantManifestPermissions();
        AppHost.setDeviceLocation(Double.parseDouble(System.getProperty("mimi.lat", "29.591425")),
                Double.parseDouble(System.getProperty("mimi.lon", "106.527982")));
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("mimi.seconds", "15"));

        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity current = AppHost.start(launch);
        while (System.currentTimeMillis() < end) {
            AppHost.runFor(200);
            Activity next = AppHost.followStarted(current);
            if (next != null) {
                current = next;
            }
        }
        System.out.println("==== MIMI screen ====\n" + AppHost.describeScreen(current) + "\n=====================");
    }
}
