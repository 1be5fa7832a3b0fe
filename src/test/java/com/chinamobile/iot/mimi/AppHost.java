package com.chinamobile.iot.mimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.http.HttpUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host's part for the launcher and the tests under Robolectric: what an install, the
 * device and a fresh process would give the app, and a main looper that keeps turning while the
 * app's timers and HTTP calls run on their own threads.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as an install does. */
    public static void grantManifestPermissions() throws Exception {
        String[] requested = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(requested);
    }

    /** The device's last known GPS position, which the location stand-in reports. */
    public static void setDeviceLocation(double latitude, double longitude) {
        LocationManager manager = app().getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The static state a new process starts with; Robolectric keeps classes between tests. */
    public static void resetProcessState() throws Exception {
        MainActivity.myselfUserInfo = null;
        MainActivity.userInfoCacheMap.clear();
        MainActivity.instance = null;
        Field count = MainActivity.class.getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(null, 3);
        Field helperField = OpenHelperManager.class.getDeclaredField("helper");
        helperField.setAccessible(true);
        OrmLiteSqliteOpenHelper helper = (OrmLiteSqliteOpenHelper) helperField.get(null);
        if (helper != null) {
            helper.close();
        }
        OpenHelperManager.setHelper(null);
    }

    /** Turns the main looper for about that long in real time. */
    public static void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    /** Turns the main looper until the condition holds or the time is up; tells which. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts the activity that the intent resolves to through the manifest, as the system does. */
    public static Activity start(Intent intent) throws Exception {
        return launch(intent).get();
    }

    /** Like start, and hands back the controller that moves the activity through its lifecycle. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup();
    }

    private static final List<ActivityController<? extends Activity>> started =
            new ArrayList<ActivityController<? extends Activity>>();

    /** Ends every activity started here, as the system does when the process goes: its timers stop. */
    public static void destroyAll() {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // already past that state
            }
        }
        started.clear();
        // replies still on their way are handled now, not in the next test's process
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.getAsynClient().getThreadPool();
        runUntil(() -> requests.getActiveCount() == 0, 10000);
        runFor(200);
    }

    /** The activity that this one started last, started in turn; null when it started none. */
    public static Activity followStarted(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the screen shows: the activity, its texts, a dialog that is showing, the last toast. */
    public static String describeScreen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        sb.append("texts: ").append(visibleTexts(activity.getWindow().getDecorView())).append('\n');
        Dialog dialog = showingDialog();
        if (dialog != null) {
            sb.append("dialog: ").append(visibleTexts(dialog.getWindow().getDecorView())).append('\n');
        }
        UserInfo me = MainActivity.myselfUserInfo;
        if (me != null) {
            sb.append("registered user: ").append(me.getUserid()).append(" at ")
                    .append(me.getLat()).append(',').append(me.getLon()).append('\n');
        }
        sb.append("last toast: ").append(lastToast());
        return sb.toString();
    }
}
