/*
 * Robolectric tests that drive the add-friend, circle and user-info screens through their views
 * against the running backend. Results are checked both on screen and through the app's own
 * requests and UserDao. Each screen is started by its intent action with string extras. Most tests
 * first register the main screen and form a two-member circle through the base class, so they must
 * call startRegisteredMain, then formCircle, then openCircle in that order. Asynchronous results
 * are awaited by turning the main looper until a condition holds, for up to 15 seconds.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.dialog.DeleteIntimateDialog;
import com.chinamobile.iot.mimi.dialog.ExitGroupDialog;
import com.chinamobile.iot.mimi.http.request.GetFriendByGroupRequest;
import com.chinamobile.iot.mimi.http.request.GetFriendRequest;
import com.chinamobile.iot.mimi.http.response.GetFriendByGroupResponse;
import com.chinamobile.iot.mimi.http.response.GetFriendResponse;
import com.chinamobile.iot.mimi.utils.Contants;

import org.json.JSONObject;
import org.junit.Test;

/** Add friend, the circle and user info screens. */
public class CircleScreensTest extends AppTestBase {

    @Test
    public void addFriendSendsRequestAndRefusesEmptyId() throws Exception {
        // Two registrations give two real ids: the first is the asker, passed as the userid extra,
        // and the second is the friend to ask.
        String me = registerDevice(LAT, LON);
        String friend = registerDevice(LAT, LON);
        Activity screen = startByAction(Contants.ADDFRIEND_ACTION_STRING, "userid", me);
        EditText id = (EditText) screen.findViewById(R.id.useridedittext);
        View clear = screen.findViewById(R.id.deltext);
        View add = screen.findViewById(R.id.addbutton);

        // A blank id is refused with a toast, so whitespace alone counts as empty; the clear
        // control is visible while the field holds text and is gone once it is cleared.
        id.setText("  ");
        add.performClick();
        assertEquals("请输入好友ID。", AppHost.lastToast());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", id.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        id.setText(friend);
        add.performClick();
        assertTrue(AppHost.runUntil(() -> "请求成功，等待回复".equals(AppHost.lastToast()), 15000));
        // The friend's pending request, fetched with the app's own GetFriendRequest, must name the
        // asker as requestid, which shows the add reached the backend.
        Reply asked = new Reply().awaitOn(r -> new GetFriendRequest().excute(screen, friend, r, false));
        assertEquals(me, new GetFriendResponse(new JSONObject(asked.success)).getRequestid());

        // The self-add refusal is awaited like the success toast rather than read at once.
        id.setText(me);
        add.performClick();
        assertTrue(AppHost.runUntil(() -> "不能添加自己为好友".equals(AppHost.lastToast()), 15000));
    }

    /**
     * Waits for two rows, the registered user and the one friend formCircle added, before
     * returning.
     */
    private Activity openCircle() throws Exception {
        Activity screen = startByAction(Contants.INTIMATECIRCLE_ACTION_STRING,
                "userid", MainActivity.myselfUserInfo.getUserid(), "groupid", MainActivity.myselfUserInfo.getGroupID());
        ListView list = (ListView) screen.findViewById(R.id.friendlist);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 2, 15000));
        return screen;
    }

    @Test
    public void circleListsMembersAndDeletesOne() throws Exception {
        startRegisteredMain();
        String friend = formCircle();
        Activity screen = openCircle();
        ListView list = (ListView) screen.findViewById(R.id.friendlist);
        // Rows are built straight from the adapter: row 0 is the user, whose delete control is
        // hidden, and row 1 is the friend, shown by id.
        View ownRow = list.getAdapter().getView(0, null, list);
        View friendRow = list.getAdapter().getView(1, null, list);
        assertEquals(friend, ((TextView) friendRow.findViewById(R.id.nameornickname)).getText().toString());
        assertEquals(View.GONE, ownRow.findViewById(R.id.delete).getVisibility());

        // Deleting asks for confirmation in a DeleteIntimateDialog; after confirmation the row,
        // the local record and the friend's backend circle are all checked as gone.
        friendRow.findViewById(R.id.delete).performClick();
        DeleteIntimateDialog dialog = (DeleteIntimateDialog) AppHost.showingDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 1, 15000));
        assertNull(new UserDao(screen).getUserByUserId(friend));
        Reply circle = new Reply().awaitOn(r -> new GetFriendByGroupRequest().excute(screen, friend, r, false));
        // The friend's own group query then yields no member list.
        assertNull(new GetFriendByGroupResponse(new JSONObject(circle.success), friend).getUserInfoList());
    }

    @Test
    public void exitingCircleClearsGroupAndClosesThenMainClearsOthers() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        String friend = formCircle();
        Activity screen = openCircle();
        // Exiting also goes through a confirmation dialog; afterwards the screen finishes and the
        // group id is cleared in both the static user and the stored row.
        screen.findViewById(R.id.exit).performClick();
        ExitGroupDialog dialog = (ExitGroupDialog) AppHost.showingDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(AppHost.runUntil(screen::isFinishing, 15000));
        assertNull(MainActivity.myselfUserInfo.getGroupID());
        UserDao dao = new UserDao(screen);
        assertNull(dao.getUserByUserId(me).getGroupID());

        // Pausing and resuming the main screen makes it drop the former member from the database,
        // the cache and the list, which leaves only the user's own row.
        mainController.pause().resume();
        assertNull(dao.getUserByUserId(friend));
        assertFalse(MainActivity.userInfoCacheMap.containsKey(friend));
        assertEquals(1, ((ListView) main.findViewById(R.id.friendlist)).getAdapter().getCount());
    }

    @Test
    public void tappingMemberOpensUserInfoWithGeocodedAddress() throws Exception {
        startRegisteredMain();
        String friend = formCircle();
        Activity circle = openCircle();
        // The click only records the intent; AppHost.start then launches it the way the system
        // would.
        shadowOf((ListView) circle.findViewById(R.id.friendlist)).performItemClick(1);
        Intent open = shadowOf(circle).getNextStartedActivity();
        assertEquals(Contants.USERINFO_ACTION_STRING, open.getAction());

        Activity info = AppHost.start(open);
        assertEquals(friend, text(info, R.id.idtext));
        // A friend with no nickname or message set shows these default texts.
        assertEquals("未设置昵称", text(info, R.id.nicknametext));
        assertEquals("暂无消息", text(info, R.id.messagetext));
        // The address comes from geocoding the friend's position: LAT + 0.01 is 29.601425, shown
        // to four decimals as 29.6014, and LON as 106.5280. The lookup is asynchronous, so the
        // test waits for it.
        assertTrue(AppHost.runUntil(() -> text(info, R.id.addresstext).equals("北纬29.6014度 东经106.5280度"), 15000));
    }

    @Test
    public void userInfoShowsStoredAddressOrFailure() throws Exception {
        // Two stored users: one already has an address, which is shown at once, and one sits at
        // latitude 95, out of range, so its lookup fails.
        UserDao dao = new UserDao(AppHost.app());
        UserInfo stored = new UserInfo();
        stored.setUserid("700001");
        stored.setAddress("重庆市渝中区");
        stored.setContentText("hi");
        dao.insertUser(stored);
        UserInfo outOfRange = new UserInfo();
        outOfRange.setUserid("700002");
        outOfRange.setLat(95.0);
        outOfRange.setLon(10.0);
        dao.insertUser(outOfRange);

        Activity first = startByAction(Contants.USERINFO_ACTION_STRING, "userid", "700001");
        assertEquals("重庆市渝中区", text(first, R.id.addresstext));
        assertEquals("hi", text(first, R.id.messagetext));
        Activity second = startByAction(Contants.USERINFO_ACTION_STRING, "userid", "700002");
        assertTrue(AppHost.runUntil(() -> text(second, R.id.addresstext).equals("获取位置失败~"), 15000));
        // An id with no stored row produces only a toast.
        startByAction(Contants.USERINFO_ACTION_STRING, "userid", "nobody");
        assertEquals("未查询到相关信息，请重试~", AppHost.lastToast());
    }

    /**
     * Reads the text of the view with that id on the activity; the view must be a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
