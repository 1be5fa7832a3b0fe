/*
 * Shows the members of the current user's circle and lets the user either remove one member or
 * leave the circle. refreshFriend loads the list from GetFriendByGroupRequest into userInfoList,
 * which the adapter, the row click handler and the removal path all share; it starts null and is
 * filled only by that reply. Both removing and leaving go through ExitGroupRequest. Removal passes
 * the chosen member's ids and, on success, deletes that member from UserDao and the list. Leaving
 * passes this user's own ids and, on success, clears the group id, content text and send time in
 * the local database and in MainActivity's static myselfUserInfo and userInfoCacheMap, then closes
 * the activity.
 */
package com.chinamobile.iot.mimi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.chinamobile.iot.mimi.adapter.IntimateCircleAdapter;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.dialog.DeleteIntimateDialog;
import com.chinamobile.iot.mimi.dialog.ExitGroupDialog;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.request.ExitGroupRequest;
import com.chinamobile.iot.mimi.http.request.GetFriendByGroupRequest;
import com.chinamobile.iot.mimi.http.response.AddFriendResponse;
import com.chinamobile.iot.mimi.http.response.Common;
import com.chinamobile.iot.mimi.http.response.GetFriendByGroupResponse;
import com.chinamobile.iot.mimi.utils.Contants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntimateCircleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backbutton;
    private ListView friendlist;
    /**
     * From the "userid" Intent extra. It is read before the adapter is built and before
     * refreshFriend, both of which use it.
     */
    private String userid;
    private String groupid;
    private Button exit;
    private List<UserInfo> userInfoList;
    private IntimateCircleAdapter intimateCircleAdapter;
    private UserDao userDao;
    /**
     * Kept only while visible: dismissDeleteIntimateDialog nulls it, so each removal prompt builds
     * a fresh dialog.
     */
    private DeleteIntimateDialog deleteIntimateDialog;

    /**
     * Does nothing when no dialog exists. Otherwise it closes the dialog and drops the reference.
     */
    private void dismissDeleteIntimateDialog() {
        if(deleteIntimateDialog != null) {
            deleteIntimateDialog.dismiss();
            deleteIntimateDialog = null;
        }
    }

    /**
     * Prompts before removing userInfo. The dialog is shown first and then given its button texts
     * and callbacks on every call.
     */
    private void showDeleteIntimateDialog(final UserInfo userInfo) {
        if(deleteIntimateDialog == null) {
            deleteIntimateDialog = new DeleteIntimateDialog(this);
        }
        deleteIntimateDialog.show();
        deleteIntimateDialog.setOkButtonInfo("确定");
        deleteIntimateDialog.setCannelButtonInfo("取消");
        deleteIntimateDialog.setButtonInterface(new DeleteIntimateDialog.IButtonInterface() {
            @Override
            public void clickSureButton() {
                // The prompt closes before the request starts, so the progress dialog is the only
                // one on screen while waiting.
                dismissDeleteIntimateDialog();
                showProgressDialog();
                ExitGroupRequest exitGroupRequest = new ExitGroupRequest();
                // Sends the member's own id and group id, not this user's, so the request targets
                // that member rather than the current user.
                exitGroupRequest.excute(IntimateCircleActivity.this, userInfo.getUserid(), userInfo.getGroupID(), new AsynchronizationHttpRequest.IHttpCallBack() {
                    @Override
                    public void success(String result) {
                        dissmissProgressDialog();
                        try {
                            // Only the Common part of the reply is read, so AddFriendResponse
                            // serves as the parser here.
                            AddFriendResponse addFriendResponse = new AddFriendResponse(new JSONObject(result));
                            Common common = addFriendResponse.getCommon();
                            if(common.getErrorCode() == 0) {
                                showLongToast("退出圈成功~");
                                // Local state changes only after a zero error code. The row is
                                // deleted from the database and taken out of the shared list, and
                                // the list is handed back to the adapter to redraw.
                                userDao.deleteUser(userInfo);
                                userInfoList.remove(userInfo);
                                intimateCircleAdapter.setUserInfoList(userInfoList);
                            }else {
                                showLongToast("退出圈失败，请重试~");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLongToast("退出圈失败，请重试~");
                        }
                    }

                    @Override
                    public void fail(String result) {
                        dissmissProgressDialog();
                        showLongToast("退出圈失败，请重试~");
                    }
                });
            }

            @Override
            public void clickCannelButton() {
                dismissDeleteIntimateDialog();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimatecircle);
        initView();
    }

    private void initView() {
        backbutton = (ImageView)findViewById(R.id.backbutton);
        friendlist = (ListView)findViewById(R.id.friendlist);
        exit = (Button)findViewById(R.id.exit);
        backbutton.setOnClickListener(this);
        exit.setOnClickListener(this);
        // Created before any request is sent, since both removal paths write through it.
        userDao = new UserDao(this);
        if(getIntent().hasExtra("userid")) {
            userid = getIntent().getStringExtra("userid");
        }
        if(getIntent().hasExtra("groupid")) {
            groupid = getIntent().getStringExtra("groupid");
        }
        // userInfoList is still null here. The adapter gets its real list later through
        // setUserInfoList in refreshFriend.
        intimateCircleAdapter = new IntimateCircleAdapter(IntimateCircleActivity.this, userid, userInfoList);
        intimateCircleAdapter.setDeleteButtonListener(new IntimateCircleAdapter.IDeleteButtonListener() {
            @Override
            public void click(UserInfo userInfo) {
                showDeleteIntimateDialog(userInfo);
            }
        });
        friendlist.setAdapter(intimateCircleAdapter);
        friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the activity's userInfoList. That list matches the
                // adapter's rows as long as the last refresh returned a non-empty list.
                UserInfo userInfo = userInfoList.get(position);
                // Opens the profile screen for the tapped member by action string, passing only
                // the member's id.
                Intent intent = new Intent(Contants.USERINFO_ACTION_STRING);
                intent.putExtra("userid", userInfo.getUserid());
                startActivity(intent);
            }
        });
        // Called last, after the adapter and listeners exist, so the reply has something to fill.
        refreshFriend();
    }

    private void refreshFriend() {
        // Loads the circle for userid. Both callbacks dismiss the progress dialog first.
        showProgressDialog();
        GetFriendByGroupRequest getFriendByGroupRequest = new GetFriendByGroupRequest();
        getFriendByGroupRequest.excute(this, userid, new AsynchronizationHttpRequest.IHttpCallBack() {
            @Override
            public void success(String result) {
                dissmissProgressDialog();
                try {
                    GetFriendByGroupResponse getFriendByGroupResponse = new GetFriendByGroupResponse(new JSONObject(result), userid);
                    Common common = getFriendByGroupResponse.getCommon();
                    if(common.getErrorCode() == 0) {
                        // userInfoList takes the new value even when it is empty or null. The
                        // adapter is updated only for a non-empty list, so in that case it keeps
                        // showing the previous rows.
                        userInfoList = getFriendByGroupResponse.getUserInfoList();
                        if(null != userInfoList && userInfoList.size() > 0) {
                            intimateCircleAdapter.setUserInfoList(userInfoList);
                        }
                    }else {
                        showLongToast("获取密友信息失败~");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLongToast("获取密友信息失败~");
                }
            }

            @Override
            public void fail(String result) {
                dissmissProgressDialog();
                showLongToast("获取密友信息失败~");
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.exit:
                showExitDialog();
                break;
        }
    }

    /**
     * Unlike the removal dialog, this one is created once and reused. Its callbacks are replaced
     * on each show.
     */
    private ExitGroupDialog exitGroupDialog;
    private void showExitDialog() {
        if(exitGroupDialog == null) {
            exitGroupDialog = new ExitGroupDialog(this);
        }
        exitGroupDialog.show();
        exitGroupDialog.setOkButtonInfo("确定");
        exitGroupDialog.setCannelButtonInfo("取消");
        exitGroupDialog.setButtonInterface(new ExitGroupDialog.IButtonInterface() {
            @Override
            public void clickSureButton() {
                showProgressDialog();
                ExitGroupRequest exitGroupRequest = new ExitGroupRequest();
                // Sends this user's own id and the groupid from the Intent, so it is the current
                // user who leaves.
                exitGroupRequest.excute(IntimateCircleActivity.this, userid, groupid, new AsynchronizationHttpRequest.IHttpCallBack() {
                    @Override
                    public void success(String result) {
                        dissmissProgressDialog();
                        try {
                            AddFriendResponse addFriendResponse = new AddFriendResponse(new JSONObject(result));
                            Common common = addFriendResponse.getCommon();
                            if(common.getErrorCode() == 0) {
                                showLongToast("退出圈成功~");
                                // Local cleanup happens only when the user's row exists in the
                                // database. MainActivity's static myselfUserInfo is reset inside
                                // this check too.
                                UserInfo userInfo = userDao.getUserByUserId(userid);
                                if(null != userInfo) {
                                    userInfo.setGroupID(null);
                                    MainActivity.myselfUserInfo.setGroupID(null);
                                    MainActivity.myselfUserInfo.setContentText(null);
                                    userInfo.setContentText(null);
                                    userInfo.setSendtime(null);
                                    // The cache entry under the same id is cleared as well, so the
                                    // in-memory cache agrees with the database row.
                                    UserInfo tempUser = MainActivity.userInfoCacheMap.get(userInfo.getUserid());
                                    if(null != tempUser) {
                                        tempUser.setContentText(null);
                                        tempUser.setSendtime(null);
                                        tempUser.setGroupID(null);
                                    }
                                    // Persists the cleared fields after the in-memory objects
                                    // above have been changed.
                                    userDao.updateUser(userInfo);
                                }
                                // The activity closes after any successful reply, whether or not a
                                // local row was found.
                                finish();
                            }else {
                                showLongToast("退出圈失败，请重试~");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLongToast("退出圈失败，请重试~");
                        }
                    }

                    @Override
                    public void fail(String result) {
                        dissmissProgressDialog();
                        showLongToast("退出圈失败，请重试~");
                    }
                });
            }

            @Override
            public void clickCannelButton() {

            }
        });
    }
}
