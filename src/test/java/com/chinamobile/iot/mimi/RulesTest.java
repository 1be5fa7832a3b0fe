/*
 * Each test calls a helper directly with no activity started; only UserDao and getUUIDForimei need
 * the application context from AppHost.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.http.response.CheckUpdateResponse;
import com.chinamobile.iot.mimi.http.response.Common;
import com.chinamobile.iot.mimi.http.response.GetFriendByGroupResponse;
import com.chinamobile.iot.mimi.http.response.GetFriendResponse;
import com.chinamobile.iot.mimi.http.response.UserResponse;
import com.chinamobile.iot.mimi.utils.BaiduUtils;
import com.chinamobile.iot.mimi.utils.MobileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on: version order, distance text, reply parsing and the user table. */
public class RulesTest extends AppTestBase {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Version parts compare as numbers, so 10 beats 9, and "1.1" beats "1.0.3" at the second
        // part.
        assertTrue(MobileUtil.compareVersion("1.0.10", "1.0.9") > 0);
        assertTrue(MobileUtil.compareVersion("1.1", "1.0.3") > 0);
        assertTrue(MobileUtil.compareVersion("1.0.3", "1.0.4") < 0);
        assertEquals(0, MobileUtil.compareVersion("1.0.3", "1.0.3"));
        // Missing parts count as zero, so "1.0" equals "1.0.0".
        assertEquals(0, MobileUtil.compareVersion("1.0", "1.0.0"));
        // The device id comes back the same on repeated calls.
        assertEquals(MobileUtil.getUUIDForimei(AppHost.app()), MobileUtil.getUUIDForimei(AppHost.app()));
    }

    @Test
    public void distanceTextNamesNearMetresKilometresAndFar() {
        LatLng here = new LatLng(LAT, LON);
        // 0.0005° of latitude is about 56 m, which falls in the "附近" band; identical points fall
        // there too.
        assertEquals("附近", BaiduUtils.getLatLngDistance(here, new LatLng(LAT + 0.0005, LON)));
        assertEquals("附近", BaiduUtils.getLatLngDistance(new LatLng(22.004, LON), new LatLng(22.004, LON)));
        // 0.005° is about 556 m, shown in metres with at most one decimal.
        assertTrue(BaiduUtils.getLatLngDistance(here, new LatLng(LAT + 0.005, LON)).matches("约 55\\d(\\.\\d)?m"));
        // 0.1° is about 11.1 km, which switches the text to kilometres with one decimal.
        assertEquals("约 11.1km", BaiduUtils.getLatLngDistance(here, new LatLng(LAT + 0.1, LON)));
        // 120° of longitude along the equator is over 13,000 km, which falls in the "远在天边" band.
        assertEquals("远在天边", BaiduUtils.getLatLngDistance(new LatLng(0, 0), new LatLng(0, 120)));
    }

    @Test
    public void repliesReadErrorCodesAndMissingFields() throws Exception {
        Common badCode = new Common(new JSONObject("{\"errorcode\":\"x\"}"));
        // A non-numeric errorcode reads as error 1 with the generic message "请求出错~", while an
        // absent errorcode reads as null.
        assertEquals(Integer.valueOf(1), badCode.getErrorCode());
        assertEquals("请求出错~", badCode.getErrorMsg());
        assertNull(new Common(new JSONObject("{}")).getErrorCode());

        // The literal string "null" for requestid becomes an empty string, while an absent key
        // stays null.
        assertEquals("", new GetFriendResponse(new JSONObject("{\"errorcode\":0,\"requestid\":\"null\"}")).getRequestid());
        assertNull(new GetFriendResponse(new JSONObject("{\"errorcode\":0}")).getRequestid());
        // Without an errorcode, no user is read even though userid is present.
        assertNull(new UserResponse(new JSONObject("{\"userid\":\"1\"}")).getUser());

        CheckUpdateResponse update = new CheckUpdateResponse(new JSONObject("{\"errorcode\":0,\"currentVersion\":null}"));
        assertNull(update.getVersion());
        // A JSON null for currentVersion and an absent isOnlineSuccess both give null.
        assertNull(update.getIsOnlineSuccess());

        // The second argument "b" moves that user to the front of the list, and the reply's
        // groupid is copied onto every member.
        GetFriendByGroupResponse circle = new GetFriendByGroupResponse(new JSONObject(
                "{\"errorcode\":0,\"groupid\":\"7\",\"result\":[{\"userid\":\"a\",\"lat\":1.5},{\"userid\":\"b\",\"nickname\":\"B\"}]}"), "b");
        List<String> order = new ArrayList<String>();
        for (UserInfo user : circle.getUserInfoList()) {
            order.add(user.getUserid() + "/" + user.getGroupID());
        }
        assertEquals("[b/7, a/7]", order.toString());
        assertEquals("B", circle.getUserInfoList().get(0).getNickname());
    }

    @Test
    public void userTableUpsertsByIdAndDeletesOthers() {
        UserDao dao = new UserDao(AppHost.app());
        for (String id : new String[] {"a", "b", "c"}) {
            UserInfo user = new UserInfo();
            user.setUserid(id);
            user.setContentText("first");
            dao.insertUser(user);
        }
        UserInfo again = new UserInfo();
        again.setUserid("a");
        again.setNickname("A");
        // Inserting an existing id replaces the whole row rather than merging: the nickname is
        // set, the earlier content text is gone, and there are still three rows.
        assertTrue(dao.insertUser(again));
        assertEquals(3, dao.getAllUser().size());
        assertEquals("A", dao.getUserByUserId("a").getNickname());
        assertNull(dao.getUserByUserId("a").getContentText());

        assertEquals(2, dao.getOtherUser("a").size());
        // With a, b and c stored, the id list "a,b" yields one row.
        assertEquals(1, dao.getExistsUser("a,b").size());
        // Spaces around the ids are tolerated, and c, which is outside the list, is deleted.
        assertTrue(dao.deleteOtherExistsUser(" a, b"));
        assertNull(dao.getUserByUserId("c"));
        // Keeps only a, which removes b.
        assertTrue(dao.deleteOtherUser(dao.getUserByUserId("a")));
        assertEquals(1, dao.getAllUser().size());
        assertTrue(dao.deleteUser(dao.getUserByUserId("a")));
        assertEquals(0, dao.getAllUser().size());
    }
}
