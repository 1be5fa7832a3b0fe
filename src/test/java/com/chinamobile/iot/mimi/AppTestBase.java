package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.chinamobile.iot.mimi.http.request.AcceptFriendRequest;
import com.chinamobile.iot.mimi.http.request.AddFriendRequest;
import com.chinamobile.iot.mimi.http.request.UserInfoRequest;
import com.chinamobile.iot.mimi.utils.Contants;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts as a fresh install in a fresh process, and ends with its activities destroyed.
 * The stub server (stubs/start-server.sh) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final double LAT = 29.591425, LON = 106.527982;

    @Before
    public void freshProcess() throws Exception {
        AppHost.resetProcessState();
    }

    @After
    public void endProcess() {
        AppHost.destroyAll();
    }

    /** Collects what a request's callback receives. */
    static class Reply implements AsynchronizationHttpRequest.IHttpCallBack {
        volatile String success, fail;

        @Override
        public void success(String message) {
            success = message;
        }

        @Override
        public void fail(String message) {
            fail = message;
        }

        Reply awaitOn(java.util.function.Consumer<Reply> request) {
            request.accept(this);
            return await();
        }

        Reply await() {
            AppHost.runUntil(() -> success != null || fail != null, 15000);
            return this;
        }
    }

    static Activity startByAction(String action, String... extras) throws Exception {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return AppHost.start(intent);
    }

    /** Reads a field that a stand-in keeps, since the app has no call that shows it. */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    ActivityController<? extends Activity> mainController;
    MainActivity main;

    /** The main screen on a device with every permission, once the backend has registered it. */
    MainActivity startRegisteredMain() throws Exception {
        AppHost.grantManifestPermissions();
        AppHost.setDeviceLocation(LAT, LON);
        mainController = AppHost.launch(new Intent(Contants.MAIN_ACTION_STRING));
        main = (MainActivity) mainController.get();
        assertTrue("registered", AppHost.runUntil(() -> MainActivity.myselfUserInfo != null, 20000));
        return main;
    }

    /** Registers another device with the backend through the app's own request; gives its id. */
    static String registerDevice(double lat, double lon) throws Exception {
        Reply reply = new Reply();
        new UserInfoRequest().excute(AppHost.app(), "device-" + UUID.randomUUID(), lat, lon, null, reply);
        return new JSONObject(notNull(reply.await().success)).getString("userid");
    }

    /** Another device about 1.1 km north asks this one, this one accepts, and the main screen
     * refreshes until the friend is drawn; gives the friend's id. */
    String formCircle() throws Exception {
        String me = MainActivity.myselfUserInfo.getUserid();
        String friend = registerDevice(LAT + 0.01, LON);
        assertNotNull(new Reply().awaitOn(r -> new AddFriendRequest().excute(AppHost.app(), friend, me, r)).success);
        assertNotNull(new Reply().awaitOn(r -> new AcceptFriendRequest().excute(AppHost.app(), me, "0", r)).success);
        main.findViewById(R.id.refresh_button).performClick();
        assertTrue(AppHost.runUntil(() -> MainActivity.userInfoCacheMap.containsKey(friend), 15000));
        return friend;
    }

    BaiduMap map() {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap();
    }

    List<?> overlays() throws Exception {
        return (List<?>) field(map(), "overlays");
    }

    /** A text of the bubble view that a talk marker shows. */
    static String bubbleText(Marker marker, int viewId) throws Exception {
        View view = (View) field(field(field(marker, "options"), "icon"), "view");
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    static <T> T notNull(T value) {
        assertNotNull(value);
        return value;
    }
}
