/*
 * Drives MainActivity end to end through the AppHost harness. Each test starts the screen, mostly
 * through startRegisteredMain, then acts through views, map listeners or direct backend requests.
 * It then checks the static MainActivity.myselfUserInfo and userInfoCacheMap, the UserDao table,
 * map overlays and shared preferences. Backend work is asynchronous, so results are awaited with
 * AppHost.runUntil or runFor rather than read at once. Several checks tell whether an upload took
 * place by the object identity of myselfUserInfo, which an upload replaces.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.dialog.InfoDialog;
import com.chinamobile.iot.mimi.dialog.PermissionsDialog;
import com.chinamobile.iot.mimi.dialog.TalkDialog;
import com.chinamobile.iot.mimi.http.request.AddFriendRequest;
import com.chinamobile.iot.mimi.http.request.ExitGroupRequest;
import com.chinamobile.iot.mimi.http.request.GetFriendRequest;
import com.chinamobile.iot.mimi.http.response.GetFriendResponse;
import com.chinamobile.iot.mimi.sharedpreferences.MIMISharedPreferences;
import com.chinamobile.iot.mimi.utils.Contants;
import com.chinamobile.iot.mimi.utils.MobileUtil;

import java.security.Permission;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void locationFixRegistersDeviceAndDrawsOwnMarkers() throws Exception {
        // After startRegisteredMain the own user holds the device position LAT, LON, which the
        // checks below compare against.
        startRegisteredMain();
        UserInfo me = MainActivity.myselfUserInfo;
        assertEquals(me.getUserid(), ((TextView) main.findViewById(R.id.useridtext)).getText().toString());
        assertEquals(LAT, me.getLat(), 1e-9);
        // The stored row is found by the device id from getUUIDForimei, so the same device maps
        // back to the same user id on a later start.
        assertEquals(me.getUserid(), new UserDao(main).getUserByImei(MobileUtil.getUUIDForimei(main)).getUserid());

        UserInfo drawn = MainActivity.userInfoCacheMap.get(me.getUserid());
        // Each cached user carries two markers, a location pin and a talk bubble, and both must be
        // on the map, along with the activity's circleMarker field.
        assertTrue(overlays().contains(drawn.getLocationMarker()));
        assertTrue(overlays().contains(drawn.getTalkMarker()));
        assertTrue(overlays().contains(field(main, "circleMarker")));
        assertEquals(me.getUserid(), bubbleText(drawn.getTalkMarker(), R.id.useridtext));
        // A user with no message yet shows the placeholder "暂无消息" in the content line.
        assertEquals("暂无消息", bubbleText(drawn.getTalkMarker(), R.id.contenttext));
    }

    @Test
    public void locationSwitchOffUploadsNothingOnceRegistered() throws Exception {
        startRegisteredMain();
        UserInfo me = MainActivity.myselfUserInfo;
        // With the switch turned off after registration, the refresh click should neither upload
        // nor start the spin animation.
        new MIMISharedPreferences(main).setLocationSwitch(false);
        main.findViewById(R.id.refresh_button).performClick();
        AppHost.runFor(1500);
        // assertSame rather than assertEquals: an upload would replace myselfUserInfo with a new
        // object, so an unchanged identity proves nothing was sent.
        assertSame(me, MainActivity.myselfUserInfo);
        assertNull(main.findViewById(R.id.refresh_button).getAnimation());
    }

    @Test
    public void refreshForcesUploadWhileTurning() throws Exception {
        startRegisteredMain();
        UserInfo before = MainActivity.myselfUserInfo;
        ImageView refresh = (ImageView) main.findViewById(R.id.refresh_button);
        refresh.performClick();
        // The button spins while the upload runs, and the animation is cleared and the button made
        // clickable again only after the reply.
        assertNotNull(refresh.getAnimation());
        // Waits up to 15 s for the reply to swap in a new own-user object.
        assertTrue(AppHost.runUntil(() -> MainActivity.myselfUserInfo != before, 15000));
        assertEquals(before.getUserid(), MainActivity.myselfUserInfo.getUserid());
        // The check uses >= so an equal time stamp still passes.
        assertTrue(MainActivity.myselfUserInfo.getLocationtime() >= before.getLocationtime());
        assertNull(refresh.getAnimation());
        assertTrue(refresh.isClickable());
    }

    @Test
    public void circleMembersAreSavedDrawnListedSelectedAndDropped() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        // formCircle puts a second device in a circle with this one and returns that device's user
        // id.
        String friend = formCircle();
        UserDao dao = new UserDao(main);
        assertNotNull(dao.getUserByUserId(friend));
        ListView list = (ListView) main.findViewById(R.id.friendlist);
        // There are two rows: the own user and the friend.
        assertEquals(2, list.getAdapter().getCount());

        Marker bubble = MainActivity.userInfoCacheMap.get(friend).getTalkMarker();
        assertEquals(friend, bubbleText(bubble, R.id.useridtext));
        // The centre check below puts the friend 0.01° of latitude north, which is about 1.11 km,
        // and the bubble rounds this to "约 1.1km".
        assertEquals("约 1.1km", bubbleText(bubble, R.id.distancetext));
        // A recent location shows as a clock time HH:mm:ss; the next test covers the day-based
        // texts.
        assertTrue(bubbleText(bubble, R.id.timetext).matches("\\d\\d:\\d\\d:\\d\\d"));

        // the own user comes first; tapping the friend's row selects and centres it
        shadowOf(list).performItemClick(1);
        assertEquals(friend, new MIMISharedPreferences(main).getCheckUserId());
        // Reads the centre from the map's status field through the field helper.
        LatLng center = (LatLng) field(field(map(), "status"), "center");
        assertEquals(LAT + 0.01, center.latitude, 1e-9);

        // the friend leaves: the next fetch deletes it and takes its markers off the map
        UserInfo gone = MainActivity.userInfoCacheMap.get(friend);
        String group = MainActivity.myselfUserInfo.getGroupID();
        // The friend leaves through the backend directly; the app only learns of it on its next
        // fetch, which the refresh click starts.
        assertNotNull(new Reply().awaitOn(r -> new ExitGroupRequest().excute(main, friend, group, r)).success);
        main.findViewById(R.id.refresh_button).performClick();
        assertTrue(AppHost.runUntil(() -> !MainActivity.userInfoCacheMap.containsKey(friend), 15000));
        assertNull(dao.getUserByUserId(friend));
        assertFalse(overlays().contains(gone.getLocationMarker()));
        assertFalse(overlays().contains(gone.getTalkMarker()));
        // Once the selected friend is gone, the selection falls back to the own user id.
        assertEquals(me, new MIMISharedPreferences(main).getCheckUserId());
    }

    @Test
    public void bubbleTimeCountsDaysAndCallsOldOrMissingTimesNotUpdated() throws Exception {
        // The table is filled before launch so the bubbles come from stored rows: 900001 carries
        // this device's id and so is the own user, and the others are members with different ages.
        AppHost.grantManifestPermissions();
        AppHost.setDeviceLocation(LAT, LON);
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        UserDao dao = new UserDao(AppHost.app());
        dao.insertUser(user("900001", MobileUtil.getUUIDForimei(AppHost.app()), now));
        // now - 3 days + 1 hour is 71 hours old, yet the bubble reads "3天以前".
        dao.insertUser(user("900002", null, now - 3 * day + 3600 * 1000));
        // Twelve days old reads "未更新", the same text as a null time.
        dao.insertUser(user("900003", null, now - 12 * day));
        dao.insertUser(user("900004", null, null));
        mainController = AppHost.launch(new Intent(Contants.MAIN_ACTION_STRING));
        // Idles the main looper so the launch work that reads the table has run before the bubbles
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3天以前", bubbleText(MainActivity.userInfoCacheMap.get("900002").getTalkMarker(), R.id.timetext));
        assertEquals("未更新", bubbleText(MainActivity.userInfoCacheMap.get("900003").getTalkMarker(), R.id.timetext));
        assertEquals("未更新", bubbleText(MainActivity.userInfoCacheMap.get("900004").getTalkMarker(), R.id.timetext));
    }

    /**
     * Builds a member 0.001° north of LAT in group "g"; locationtime may be null to model a user
     * who was never located.
     */
    private static UserInfo user(String id, String imei, Long locationtime) {
        UserInfo user = new UserInfo();
        user.setUserid(id);
        user.setImei(imei);
        user.setGroupID("g");
        user.setLat(LAT + 0.001);
        user.setLon(LON);
        user.setLocationtime(locationtime);
        return user;
    }

    @Test
    public void sendingShowsMessageInOwnBubbleAndClearsField() throws Exception {
        startRegisteredMain();
        EditText field = (EditText) main.findViewById(R.id.messageedittext);
        View send = main.findViewById(R.id.sendbutton);
        // An empty field sends nothing and only shows a toast asking for content.
        send.performClick();
        assertEquals("请输入消息内容~", AppHost.lastToast());

        field.setText("hello");
        send.performClick();
        // The field is cleared only once the send succeeds, so its emptiness marks the reply.
        assertTrue(AppHost.runUntil(() -> field.getText().length() == 0, 15000));
        UserInfo me = MainActivity.myselfUserInfo;
        assertEquals("hello", bubbleText(MainActivity.userInfoCacheMap.get(me.getUserid()).getTalkMarker(), R.id.contenttext));
        // The message is also written to the own user's stored row.
        assertEquals("hello", new UserDao(main).getUserByUserId(me.getUserid()).getContentText());
    }

    @Test
    public void messageFieldDropsEmojiAndTextPastTwentyCharacters() throws Exception {
        startRegisteredMain();
        EditText field = (EditText) main.findViewById(R.id.messageedittext);
        // The surrogate pair in the middle is an emoji; the input filter drops it and keeps the
        // letters around it.
        field.setText("ab\uD83D\uDE00c");
        assertEquals("abc", field.getText().toString());
        field.setText("12345678901234567890");
        // A 21st character is refused, and the cursor stays at the end, at offset 20.
        field.getText().append("x");
        assertEquals("12345678901234567890", field.getText().toString());
        assertEquals(20, field.getSelectionEnd());
    }

    @Test
    public void acceptingFriendRequestJoinsCircle() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        String friend = askMe(me);
        // The poll shows an InfoDialog that names the requesting user through the
        // R.string.dialog_addfriend_text format.
        InfoDialog dialog = (InfoDialog) AppHost.showingDialog();
        assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView())
                .contains(main.getString(R.string.dialog_addfriend_text, friend)));

        // Accepting puts both users in a group, and the friend appears in the cache once the fetch
        // that follows returns.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(AppHost.runUntil(() -> MainActivity.userInfoCacheMap.containsKey(friend), 15000));
        String group = MainActivity.myselfUserInfo.getGroupID();
        assertNotNull(group);
        // The new group id is also saved on the own user's stored row.
        assertEquals(group, new UserDao(main).getUserByUserId(me).getGroupID());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusingFriendRequestDropsIt() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        askMe(me);
        InfoDialog dialog = (InfoDialog) AppHost.showingDialog();
        dialog.findViewById(R.id.cannel).performClick();
        assertTrue(AppHost.runUntil(() -> !dialog.isShowing(), 15000));
        // The refusal reply shows the toast "成功".
        assertEquals("成功", AppHost.lastToast());
        Reply pending = new Reply().awaitOn(r -> new GetFriendRequest().excute(main, me, r, false));
        // A fresh query of pending requests returns no request id, so the refused request is gone,
        // and the user is still without a group.
        assertNull(new GetFriendResponse(new JSONObject(pending.success)).getRequestid());
        assertNull(MainActivity.myselfUserInfo.getGroupID());
    }

    /** A new device asks this one; the poll (restarted by pausing and resuming) shows the dialog. */
    private String askMe(String me) throws Exception {
        String friend = registerDevice(LAT, LON + 0.01);
        // The request goes from the new device to this one straight through the backend, so only
        // the poll can bring it to the screen.
        assertNotNull(new Reply().awaitOn(r -> new AddFriendRequest().excute(main, friend, me, r)).success);
        mainController.pause().resume();
        assertTrue(AppHost.runUntil(() -> AppHost.showingDialog() instanceof InfoDialog, 15000));
        return friend;
    }

    @Test
    public void tappingBubbleShowsTalkDialogWithGeocodedAddress() throws Exception {
        startRegisteredMain();
        UserInfo me = MainActivity.userInfoCacheMap.get(MainActivity.myselfUserInfo.getUserid());
        // The listener is read from the map's markerClickListener field, so the test calls it just
        // as the map would on a tap.
        BaiduMap.OnMarkerClickListener listener = (BaiduMap.OnMarkerClickListener) field(map(), "markerClickListener");

        listener.onMarkerClick(me.getLocationMarker());
        // A tap on the location pin opens nothing; only the talk bubble opens the dialog.
        assertNull(AppHost.showingDialog());

        listener.onMarkerClick(me.getTalkMarker());
        TalkDialog dialog = (TalkDialog) AppHost.showingDialog();
        View shown = dialog.getWindow().getDecorView();
        assertTrue(AppHost.visibleTexts(shown).contains("ID:" + me.getUserid()));
        // With no message, the dialog shows "消息:无".
        assertTrue(AppHost.visibleTexts(shown).contains("消息:无"));
        // The address line is filled in later from a geocode lookup, so it is awaited; degrees are
        // written with four decimals.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(shown).contains("位置：北纬29.5914度 东经106.5280度"), 15000));
    }

    @Test
    public void morePopupOpensAddFriendAndSettingsButCircleOnlyWithGroup() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        main.findViewById(R.id.addbutton).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        // Without a group, the circle entry only shows the toast "未加入密友圈~" and starts nothing.
        popup.getContentView().findViewById(R.id.friendcircleitem).performClick();
        assertEquals("未加入密友圈~", AppHost.lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        popup.getContentView().findViewById(R.id.addfrienditem).performClick();
        Intent addFriend = shadowOf(main).getNextStartedActivity();
        assertEquals(Contants.ADDFRIEND_ACTION_STRING, addFriend.getAction());
        assertEquals(me, addFriend.getStringExtra("userid"));
        // Choosing an entry dismisses the popup, so the settings check opens it again.
        assertFalse(popup.isShowing());

        main.findViewById(R.id.addbutton).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.settingitem).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Contants.SETTINGS_ACTION_STRING, settings.getAction());
        // There is no groupid extra because the user has not joined a circle.
        assertNull(settings.getStringExtra("groupid"));
    }

    @Test
    public void missingStoragePermissionShowsDialogThatOpensAppSettings() throws Exception {
        // There is no grantManifestPermissions call here, so the storage permission is missing at
        // start.
        AppHost.setDeviceLocation(LAT, LON);
        main = (MainActivity) AppHost.start(new Intent(Contants.MAIN_ACTION_STRING));
        PermissionsDialog dialog = (PermissionsDialog) AppHost.showingDialog();
        List<String> texts = AppHost.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("读写手机存储权限被禁用，请启用再使用本软件~") && texts.contains("去设置"));

        dialog.findViewById(R.id.ok).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The dialog's button opens the system details page for this app's own package.
        assertEquals(Uri.fromParts("package", "com.chinamobile.iot.mimi", null), settings.getData());
        AppHost.runFor(1000);
        // Even after a second of looper time, no user is registered while the permission is
        // missing.
        assertNull(MainActivity.myselfUserInfo);
    }

    @Test
    public void guideShowsOnceAndBackTwiceWithinTwoSecondsQuits() throws Exception {
        startRegisteredMain();
        View guide = main.findViewById(R.id.guide_layer);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Hiding the guide persists: a second start of the screen keeps it gone.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        MainActivity again = (MainActivity) AppHost.start(new Intent(Contants.MAIN_ACTION_STRING));
        assertEquals(View.GONE, again.findViewById(R.id.guide_layer).getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        SecurityManager previous = System.getSecurityManager();
        // The third back press calls System.exit. A manager whose checkExit throws turns that call
        // into a catchable exception instead of ending the test JVM, and the empty checkPermission
        // lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次退出程序", AppHost.lastToast());
            // Waiting 2.1 s lets the two-second window lapse, so the next press counts as a first
            // press again and does not quit.
            Thread.sleep(2100);
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            assertFalse(main.isFinishing());
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            // This line is reached only if the third press, within two seconds of the second, did
            // not call exit.
            fail("the process should have exited");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Puts back the earlier manager so later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        // finish has already been called before the exit.
        assertTrue(main.isFinishing());
    }
}
