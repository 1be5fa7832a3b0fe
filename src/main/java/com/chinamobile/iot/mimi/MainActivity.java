/*
 * Drives the main map screen. It shows the device user and the members of their group as pins with
 * speech-bubble overlays on a Baidu map, keeps them in a static cache keyed by user id, and lets
 * the user send a short message, refresh, and open the add-friend, circle and settings screens.
 * Three java.util.Timer loops feed it: a 10-second location loop whose fixes pass through
 * MMBDLocationListener into syncUserInfo, a 30-second group poll and a 10-second friend-request
 * poll. Network results reach getFriendHandler as message 1 (friend list) or message 2 (request
 * id), which redraws markers or opens the accept/refuse dialog. The selected user id lives in
 * shared preferences, and that user's markers are drawn at z-index 20 while the others use 9.
 */
package com.chinamobile.iot.mimi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.chinamobile.iot.mimi.adapter.FreindAdapter;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.dialog.InfoDialog;
import com.chinamobile.iot.mimi.dialog.PermissionsDialog;
import com.chinamobile.iot.mimi.dialog.PopupWindowDialogHelper;
import com.chinamobile.iot.mimi.dialog.TalkDialog;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.request.AcceptFriendRequest;
import com.chinamobile.iot.mimi.http.request.GetFriendByGroupRequest;
import com.chinamobile.iot.mimi.http.request.GetFriendRequest;
import com.chinamobile.iot.mimi.http.request.SendMsgRequest;
import com.chinamobile.iot.mimi.http.request.UserInfoRequest;
import com.chinamobile.iot.mimi.http.response.AddFriendResponse;
import com.chinamobile.iot.mimi.http.response.Common;
import com.chinamobile.iot.mimi.http.response.GetFriendByGroupResponse;
import com.chinamobile.iot.mimi.http.response.GetFriendResponse;
import com.chinamobile.iot.mimi.http.response.UserResponse;
import com.chinamobile.iot.mimi.sharedpreferences.MIMISharedPreferences;
import com.chinamobile.iot.mimi.utils.BaiduUtils;
import com.chinamobile.iot.mimi.utils.Contants;
import com.chinamobile.iot.mimi.utils.MobileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MainActivity.class.getName();
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Button sendbutton;
    private EditText messageedittext;
    private ListView friendlist;
    private ImageView addfriendbutton,refresh_button;
    private TextView useridtext;
    private FreindAdapter freindAdapter;
    /**
     * True until the first location fix arrives. MMBDLocationListener uses it to centre the map
     * once, on the selected user or on the current position, and then clears it.
     */
    private boolean isFirstLancher=true;
    /**
     * Latest position from the location client, or a fixed fallback coordinate when the fix is
     * null. It places the own marker, is sent by syncUserInfo and is the origin for the distances
     * shown in other users' bubbles.
     */
    private LatLng mylocation;
    /**
     * Static handle to the live activity. It is set at the end of onCreate and cleared in
     * onDestroy only if it still points to this instance, so destroying an older instance does not
     * clear a newer one.
     */
    public static MainActivity instance=null;
    private InfoDialog infoDialog;
    /**
     * Static record of the device user. It stays null until UserDao finds it by device id in
     * initView or the server returns it in syncUserInfo, and most paths check it for null before
     * acting.
     */
    public static UserInfo myselfUserInfo;
    /**
     * Static map from user id to the UserInfo whose location and talk markers are currently on the
     * map. addMarker replaces entries, so callers remove the old entry's markers first; otherwise
     * those markers stay drawn with no reference left. Because it is static, it outlives a single
     * activity instance.
     */
    public static Map<String,UserInfo> userInfoCacheMap=new HashMap<String,UserInfo>();
    private List<UserInfo> userInfoList;
    /**
     * The one circle overlay around the device user. addMarker removes the previous circle before
     * drawing a new one, so only one circle is tracked.
     */
    private Overlay circleMarker;
    private RelativeLayout topbarrelativelayout,guide_layer;
    private MIMISharedPreferences mmsp;
    private Animation operatingAnim;
    private UserDao userDao;
    private GetFriendTimerTask getFriendTimerTask;
    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000. The trailing l makes the product a
     * long. initTalkMarker uses it to turn a location age into a day count.
     */
    private static final Long ONE_DAY_TIME=1000l*60*60*24;
    private LocationTimerTask locationTimerTask;
    private static final int REQUEST_READ_PHONE_STATE = 73729;
    private PermissionsDialog permissionsDialog;
    /**
     * Static cycle counter for location fixes. syncUserInfo only sends the position when the
     * counter is 2 or more. It starts at 3, so the first fix is always sent.
     */
    private static int count=3;
    /**
     * Each timer is created lazily by its start method and set back to null by its cancel method.
     */
    private Timer getFriendTimer,locationTimer,getFriendRequestTimer;
    private GetFriendRequestTask getFriendRequestTask;

    /**
     * Kept so that onStop can close the popup if it is still showing.
     */
    private PopupWindow morePopupWindow;
    /**
     * Runs GetFriendTimerTask on a background timer thread at once and then every 30,000 ms. A
     * TimerTask can be scheduled only once, so the existing task is reused only while it is
     * uncancelled. cannelGetFriendTimer nulls both fields so that the next call builds a fresh
     * timer and task.
     */
    private void startGetFriendTimer(){
        if(getFriendTimer==null){
            getFriendTimer=new Timer();
        }
        if(getFriendTimerTask==null){
            getFriendTimerTask=new GetFriendTimerTask();
        }
        getFriendTimer.schedule(getFriendTimerTask,0,30000);
    }

    /**
     * Starts polling for incoming friend requests, first with no delay and then every 10,000 ms.
     * onResume calls it and onPause stops it through cannelGetFriendRequestTimer.
     */
    private void startGetFriendRequestTimer(){
        if(getFriendRequestTimer==null){
            getFriendRequestTimer=new Timer();
        }
        if(getFriendRequestTask==null){
            getFriendRequestTask=new GetFriendRequestTask();
        }
        getFriendRequestTimer.schedule(getFriendRequestTask,0,1000*10);
    }

    /**
     * Cancels the request timer and its task and nulls both fields. Cancelling a Timer discards
     * its scheduled tasks, and a cancelled timer or task cannot be scheduled again, so the start
     * method must build new ones.
     */
    private void cannelGetFriendRequestTimer(){
        if(getFriendRequestTimer!=null){
            getFriendRequestTimer.cancel();
            getFriendRequestTimer=null;
        }
        if(getFriendRequestTask!=null){
            getFriendRequestTask.cancel();
            getFriendRequestTask=null;
        }
    }

    /**
     * Same teardown for the 30-second group poll: the task is cancelled before its timer, and both
     * fields are nulled for the next onResume.
     */
    private void cannelGetFriendTimer(){
        if(getFriendTimerTask!=null){
            getFriendTimerTask.cancel();
            getFriendTimerTask=null;
        }
        if(getFriendTimer!=null){
            getFriendTimer.cancel();
            getFriendTimer=null;
        }
    }
    /**
     * Starts the location loop: LocationTimerTask calls mLocationClient.start() immediately and
     * then every 10,000 ms. syncUserInfo stops the client after each handled fix, so each tick
     * asks for a new one. Only initBaiduMapView starts this loop, and onDestroy ends it.
     */
    private void startLocationTimer(){
        if(locationTimer==null){
            locationTimer=new Timer();
        }
        if(locationTimerTask==null){
            locationTimerTask=new LocationTimerTask();
        }
        locationTimer.schedule(locationTimerTask,0,1000*10);
    }

    /**
     * Cancels the location loop and also stops the location client, so no further fixes reach
     * MMBDLocationListener after onDestroy.
     */
    private void cannelLocationTimer(){
        if(locationTimerTask!=null){
            locationTimerTask.cancel();
            locationTimerTask=null;
        }
        if(locationTimer!=null){
            locationTimer.cancel();
            locationTimer=null;
        }
        if(mLocationClient!=null){
            mLocationClient.stop();
        }
    }
    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK is initialized with the application context before setContentView
        // inflates the layout that holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        mmsp=new MIMISharedPreferences(this);
        // initView reaches initCacheUser, which reads the stored selection from mmsp, so mmsp must
        // be created first.
        initView();
        if(!MobileUtil.isNetworkAvailable(this)){
            showLongToast("无网络");
        }
        // This only shows a warning; the location loop still runs when the system location service
        // is off.
        openLoctionToast();
        Log.e(TAG, "MobileUtil.getChannelName(MainActivity.this):"+MobileUtil.getChannelName(MainActivity.this));
        instance=this;

    }

    private void openLoctionToast(){
        if(!MobileUtil.isOPenLocation(this)){
            showLongToast("未开启定位功能~");
        }
    }
    /**
     * Binds the views, wires the friend list and the buttons, then loads the device user and sets
     * up the map only if external storage write permission is granted. Without that permission,
     * mBaiduMap and mLocationClient stay unset and a dialog points the user to settings. The
     * cached user and the first-run guide are loaded last inside a catch-all, so a failure there
     * does not stop the screen from opening.
     */
    private void initView(){
        mMapView = (MapView) findViewById(R.id.bmapView);
        sendbutton=(Button)findViewById(R.id.sendbutton);
        messageedittext=(EditText)findViewById(R.id.messageedittext);
        useridtext=(TextView)findViewById(R.id.useridtext);
        addfriendbutton=(ImageView)findViewById(R.id.addbutton);
        refresh_button=(ImageView)findViewById(R.id.refresh_button);
        topbarrelativelayout=(RelativeLayout)findViewById(R.id.topbarrelativelayout);
        guide_layer=(RelativeLayout)findViewById(R.id.guide_layer);
        friendlist=(ListView)findViewById(R.id.friendlist);
        // userInfoList is still null when the adapter is built; getFriendHandler fills the adapter
        // later through setUserInfoList.
        freindAdapter=new FreindAdapter(this,userInfoList,myselfUserInfo!=null?myselfUserInfo.getUserid():null);
        friendlist.setAdapter(freindAdapter);
        // Selecting a row stores that user as the checked user, pans the map to them and moves the
        // highlight. Their markers are redrawn at z-index 20 with a highlighted bubble, and the
        // previously checked user's markers drop back to 9.
        friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mmsp=new MIMISharedPreferences(MainActivity.this);

                UserInfo userInfo=(UserInfo)freindAdapter.getItem(position);
                // The old selection is read before the new id is stored, so it can be demoted
                // below.
                String lastCheckUserId=mmsp.getCheckUserId();
                mmsp.setCheckUserId(userInfo.getUserid());
                LatLng latLng=new LatLng(userInfo.getLat(),userInfo.getLon());
                MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(latLng);
                UserInfo tempUserinfo=userInfoCacheMap.get(userInfo.getUserid());
                // Only users cached with both markers are redrawn. Removing the old pair first
                // keeps exactly one pin and one bubble per user on the map.
                if(tempUserinfo!=null&&tempUserinfo.getLocationMarker()!=null&&tempUserinfo.getTalkMarker()!=null){
                    tempUserinfo.getLocationMarker().remove();
                    tempUserinfo.getTalkMarker().remove();
                    boolean isFlag=tempUserinfo.getUserid().equals(myselfUserInfo.getUserid());
                    addMarker(latLng,tempUserinfo,isFlag,20);
                    String userid=mmsp.getCheckUserId();

                    // Comparing the freshly stored checked id with this user's id decides the
                    // bubble highlight.
                    initTalkMarker(latLng,tempUserinfo,userid.equals(tempUserinfo.getUserid()),isFlag,20);
                }

                mBaiduMap.animateMapStatus(u);
                freindAdapter.setCheckUserid(myselfUserInfo==null?null:myselfUserInfo.getUserid(),userInfo.getUserid());
                // The previous user is demoted only when it differs from the new selection, so
                // tapping the same row twice leaves it on top. The isCheck argument compares the
                // new id with the old user's id, which is false in this branch, so that bubble is
                // drawn plain.
                if(lastCheckUserId!=null&&userInfo.getUserid()!=null&&!lastCheckUserId.equals(userInfo.getUserid())){
                    UserInfo lastUserInfo=userInfoCacheMap.get(lastCheckUserId);
                    if(lastUserInfo!=null&&lastUserInfo.getLocationMarker()!=null&&lastUserInfo.getTalkMarker()!=null){
                        lastUserInfo.getLocationMarker().remove();
                        lastUserInfo.getTalkMarker().remove();

                        LatLng tempsLatlng=new LatLng(lastUserInfo.getLat(),lastUserInfo.getLon());
                        boolean isFlag=lastUserInfo.getUserid().equals(myselfUserInfo.getUserid());
                        addMarker(tempsLatlng,lastUserInfo,isFlag,9);
                        initTalkMarker(tempsLatlng,lastUserInfo,userInfo.getUserid().equals(lastUserInfo.getUserid()),isFlag,9);
                    }

                }
            }
        });
        sendbutton.setOnClickListener(this);
        addfriendbutton.setOnClickListener(this);
        refresh_button.setOnClickListener(this);
        useridtext.setOnClickListener(this);
        userDao=new UserDao(this);

        // Write access to external storage gates both loading the device user from UserDao and map
        // setup.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            showPerimissionDialog("读写手机存储权限被禁用，请启用再使用本软件~");
        } else {
            myselfUserInfo=userDao.getUserByImei(MobileUtil.getUUIDForimei(this));
            initBaiduMapView();
        }
        // Every edit of the message box goes through TextChange, which filters emoji and caps the
        // length.
        TextChange textChange= new TextChange(messageedittext);
        messageedittext.addTextChangedListener(textChange);
        try{
            initCacheUser();
            initGuide();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the guide overlay only once. The flag is saved as soon as the overlay is shown, so it
     * will not appear again even if the app closes before the user taps it away.
     */
    private void initGuide(){
        mmsp=new  MIMISharedPreferences(this);
        boolean guideflag=mmsp.getGuideFlag();
        if(!guideflag){
            guide_layer.setVisibility(View.VISIBLE);
            guide_layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_layer.setVisibility(View.GONE);
                }
            });
            mmsp.setGuideFlag(true);
        }
    }
    /**
     * Builds a copy of source that keeps only the chars the char overload of isEmojiCharacter does
     * not flag. Emoji outside the basic plane arrive as two surrogate chars, and both halves are
     * dropped. Example: "hi" followed by a two-char emoji becomes "hi".
     */
    private String removeEmoji(CharSequence source){
        String aftermessage="";
        for(int i = 0;i<source.length();i++){
            char c = source.charAt(i);
            if(!isEmojiCharacter(c)){
                aftermessage+=c;
            }
        }
         return  aftermessage;
    }

    /**
     * Returns true as soon as any char of input is flagged by the char overload; empty input gives
     * false.
     */
    private boolean isEmojiCharacter(CharSequence input){
        for(int i = 0 ; i < input.length() ; i++){
            char item = input.charAt(i);
            if(isEmojiCharacter(item)){
                return true;
            }
        }
        return false;

    }
    /**
     * A char counts as emoji when it falls outside every listed range: NUL, tab, line feed,
     * carriage return, 0x20 to 0xD7FF except 0x263A, and 0xE000 to 0xFFFD. So 0x263A, every
     * surrogate half from 0xD800 to 0xDFFF, 0xFFFE, 0xFFFF and the control chars below 0x20 other
     * than the listed ones are all flagged.
     */
    public static  boolean isEmojiCharacter(char codePoint){
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF) && (codePoint != 0x263A)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));

    }

    /**
     * When the device user is known, shows their title, redraws their pin, circle and bubble at
     * the stored position, and centres the map there. Friends saved on earlier runs are then
     * pushed through getFriendHandler message 1, the same path a server result takes. The two
     * branches below differ only in removing old cached markers first.
     */
    private void initCacheUser(){
        if(myselfUserInfo!=null&&myselfUserInfo.getUserid()!=null){
            // The title reads nickname(userid) when the nickname is not blank, otherwise just the
            // id; for example nickname N with id 42 shows N(42).
            useridtext.setText(myselfUserInfo.getNickname()!=null&&myselfUserInfo.getNickname().trim().length()!=0?
                    myselfUserInfo.getNickname()+"("+myselfUserInfo.getUserid()+")":""+myselfUserInfo.getUserid());
            UserInfo tempUserInfo=userInfoCacheMap.get(myselfUserInfo.getUserid());
            mylocation=new LatLng(myselfUserInfo.getLat(),myselfUserInfo.getLon());
            if(tempUserInfo!=null){
                if(tempUserInfo.getLocationMarker()!=null){
                    tempUserInfo.getLocationMarker().remove();
                }
                if(tempUserInfo.getTalkMarker()!=null){
                    tempUserInfo.getTalkMarker().remove();
                }
                addMarker(mylocation,myselfUserInfo,true,9);
                String userid =mmsp.getCheckUserId();
                initTalkMarker(mylocation,myselfUserInfo,userid.equals(myselfUserInfo.getUserid()),true,9);
                MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(mylocation);
                mBaiduMap.animateMapStatus(u);
            }else{
                addMarker(mylocation,myselfUserInfo,true,9);
                String userid =mmsp.getCheckUserId();
                initTalkMarker(mylocation,myselfUserInfo,userid.equals(myselfUserInfo.getUserid()),true,9);
                MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(mylocation);
                mBaiduMap.animateMapStatus(u);
            }
            // Posting the stored list as a message means stored friends are drawn, saved and
            // pruned exactly as a poll result would be.
            userInfoList=userDao.getAllUser();
            if(userInfoList!=null&&userInfoList.size()>0){


                Message message=getFriendHandler.obtainMessage();
                message.what=1;
                message.obj=userInfoList;
                getFriendHandler.sendMessage(message);
            }
        }



    }

    /**
     * Watches the message box: inserted text containing emoji is stripped out, and input that
     * pushes the text past 20 chars is cut back.
     */
    private class TextChange implements TextWatcher{
        private EditText et;
        public TextChange(EditText et){
            this.et = et;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // input is only the newly inserted text: count chars starting at start.
            CharSequence input = s.subSequence(start,start + count);
            // Deletions have count 0 and skip the checks below.
            if(count != 0){
                if(isEmojiCharacter(input)){
                    et.setText(removeEmoji(s));
                }
                // Above 20 chars, the text is cut back to what came before the insertion point,
                // which drops the inserted text and anything after it. Example: with 18 chars,
                // pasting 5 at the end (start 18) gives 23 > 20, so the box returns to the
                // original 18.
                if(s.length()>20){
                    et.setText(s.subSequence(0,start));
                }
                // setText resets the cursor, so it is moved back to the end of the current text.
                int selend = et.getText().toString().length();
                et.setSelection(selend);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fetches the device user's group members only when a non-blank group id is known; otherwise
     * nothing is sent. On error code 0 with a non-empty list, the list becomes userInfoList and is
     * posted as message 1, so the adapter and markers are updated on the handler's thread. isSycn
     * is passed straight to the request: the timer task passes true, while refresh and the other
     * paths pass false.
     */
    private void getFriendByGroup(boolean isSycn){
        if(myselfUserInfo!=null&&myselfUserInfo.getGroupID()!=null&&myselfUserInfo.getGroupID().trim().length()!=0){
            GetFriendByGroupRequest getFriendByGroupRequest=new GetFriendByGroupRequest();
            getFriendByGroupRequest.excute(this, myselfUserInfo.getUserid(), new AsynchronizationHttpRequest.IHttpCallBack() {
                @Override
                public void success(String result) {
                    Log.e(TAG, "result:"+result);
                    try{
                        GetFriendByGroupResponse getFriendByGroupResponse=new GetFriendByGroupResponse(new JSONObject(result),myselfUserInfo.getUserid());
                        Common common=getFriendByGroupResponse.getCommon();
                        if(common.getErrorCode().intValue()==0){
                            userInfoList=getFriendByGroupResponse.getUserInfoList();
                            if(userInfoList!=null&&userInfoList.size()!=0){
                                Message message=getFriendHandler.obtainMessage();
                                message.what=1;
                                message.obj=userInfoList;
                                getFriendHandler.sendMessage(message);
                            }
                        }else{
                            Log.e(TAG, common.getErrorMsg());
                        }

                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }
                }

                @Override
                public void fail(String result) {
                    Log.e(TAG, "result:"+result);
                    Log.e(TAG, "数据请求失败~");
                }
            },isSycn);
        }
    }
    /**
     * Creates the location client and starts the location timer, then hides the zoom controls,
     * takes the map, and sets bd09ll coordinates plus address lookup. The address lookup is what
     * lets getAddrStr feed syncUserInfo.
     */
    private void initBaiduMapView() {
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        startLocationTimer();
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");
        //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);

        // Only bubble markers open a chat dialog. initTalkMarker stores the user under "talkuser",
        // while addMarker's pins carry "locationuser" and fall through to the final return.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle=marker.getExtraInfo();

                    if(bundle!=null&&bundle.getSerializable("talkuser")!=null) {
                        UserInfo userinfo=(UserInfo)bundle.getSerializable("talkuser");
                        TalkDialog talkDialog=new TalkDialog(MainActivity.this,userinfo);
                        talkDialog.setCanceledOnTouchOutside(true);
                        talkDialog.show();
                        return  false;
                    }

                return false;
            }
        });

    }
    /**
     * Reuses one InfoDialog for the first userid passed. A later call with a different id shows
     * the existing dialog until dimissAddFriendDialog clears it. The button labels are set after
     * show().
     */
    private void showAddFriendDialog(String userid){
        if(infoDialog==null){
            infoDialog=new InfoDialog(MainActivity.this,userid);
        }
        infoDialog.show();
        infoDialog.setOkButtonInfo(getString(R.string.dialog_agree_text));
        infoDialog.setCannelButtonInfo(getString(R.string.dialog_refuse_text));

    }
    private void dimissAddFriendDialog(){
        if(infoDialog!=null){
            infoDialog.dismiss();
            infoDialog=null;
        }

    }

    /**
     * Tears down the map view first, then the location loop and client, then the static instance
     * handle if it still points here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy(); //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        cannelLocationTimer();
        if(instance==this){
            instance=null;
        }
    }

    /**
     * removeUserInfo runs first, so a user who has left their group loses the friends' markers
     * before any poll starts. The polls start only with storage permission; without it, the
     * settings dialog is shown unless it is already visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume(); //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        StatService.onResume(this);
        removeUserInfo();
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if(permissionsDialog!=null&&permissionsDialog.isShowing()){

            }else{
                showPerimissionDialog("读写手机存储权限被禁用，请启用再使用本软件~");
            }
        } else {
            startGetFriendTimer();
            startGetFriendRequestTimer();
        }
    }

    /**
     * One dialog is kept and reused. "去设置" opens this app's settings page and "知道了" just closes
     * it. A fresh button listener is attached on every call.
     */
    private void showPerimissionDialog(String content){
        if(permissionsDialog==null){
            permissionsDialog=new PermissionsDialog(this,content);
        }
        permissionsDialog.show();
        permissionsDialog.setOkButtonInfo("去设置");
        permissionsDialog.setCannelButtonInfo("知道了");
        permissionsDialog.setButtonInterface(new PermissionsDialog.IButtonInterface() {
            @Override
            public void clickSureButton() {
                getAppDetailSettingIntent(MainActivity.this);
                permissionsDialog.dismiss();
            }

            @Override
            public void clickCannelButton() {
                permissionsDialog.dismiss();
            }
        });

    }
    /**
     * SDK 9 and later use the application-details settings action with a package URI. SDK 8 and
     * earlier open the legacy InstalledAppDetails screen by class name, with the package name as
     * an extra. Between them the two branches cover every version.
     */
    private  void getAppDetailSettingIntent(Context context){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package",getPackageName(),null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",getPackageName());
        }
        startActivity(intent);
    }
    /**
     * Runs only when the device user has no group. It deletes the other users from the database,
     * removes their markers and cache entries, reloads the list with what remains and makes self
     * the checked user. The own markers are then redrawn, and the stored checked id picks the
     * highlight and z-index: 20 if selected, otherwise 9.
     */
    private void removeUserInfo(){
        if(myselfUserInfo!=null&&(myselfUserInfo.getGroupID()==null||myselfUserInfo.getGroupID().trim().equals(""))){
            // Other users are read before the delete so their cached markers can still be found
            // and removed.
            List<UserInfo> userInfoList=userDao.getOtherUser(myselfUserInfo.getUserid());
            userDao.deleteOtherUser(myselfUserInfo);
            for(UserInfo u:userInfoList){
                UserInfo tempUserInfo=userInfoCacheMap.get(u.getUserid());
                if(tempUserInfo!=null){
                    // Cached entries normally carry both markers, because addMarker and
                    // initTalkMarker are called as a pair.
                    tempUserInfo.getLocationMarker().remove();
                    tempUserInfo.getTalkMarker().remove();
                    userInfoCacheMap.remove(tempUserInfo.getUserid());
                }
            }
            this.userInfoList=userDao.getAllUser();
            freindAdapter.setUserInfoList(this.userInfoList);
            freindAdapter.setCheckUserid(myselfUserInfo.getUserid(),myselfUserInfo.getUserid());
            mmsp.setCheckUserId(myselfUserInfo.getUserid());
            UserInfo tempUserInfo=userInfoCacheMap.get(myselfUserInfo.getUserid());
            if(tempUserInfo!=null){
                if(tempUserInfo.getTalkMarker()!=null){
                    tempUserInfo.getTalkMarker().remove();
                }
                if(tempUserInfo.getLocationMarker()!=null){
                    tempUserInfo.getLocationMarker().remove();
                }
                LatLng latLng=new LatLng(tempUserInfo.getLat(),tempUserInfo.getLon());
                String userid=mmsp.getCheckUserId();
                addMarker(latLng,tempUserInfo,true,userid.equals(tempUserInfo.getUserid())?20:9);
                initTalkMarker(latLng, tempUserInfo, userid.equals(tempUserInfo.getUserid()),true,userid.equals(tempUserInfo.getUserid())?20:9);
            }
        }
    }
    /**
     * Both poll timers stop while the screen is hidden; the location loop keeps running until
     * onDestroy. The refresh spin is cleared so the button is clickable again on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause(); //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        StatService.onPause(this);
        cannelGetFriendTimer();
        cannelGetFriendRequestTimer();
        stopRefreshAnimation();
    }
    /**
     * Loads the rotation once and caches it in operatingAnim. Its start listener makes the refresh
     * button unclickable, so a second tap cannot start another sync while one is running.
     */
    private void startRefreshAnimation(){
        if(operatingAnim==null){
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_rote_anim);
            DecelerateInterpolator dil=new DecelerateInterpolator();
            operatingAnim.setInterpolator(dil);
            operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    refresh_button.setClickable(false);
                    refresh_button.setFocusable(false);
                    refresh_button.setFocusableInTouchMode(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
        refresh_button.startAnimation(operatingAnim);
    }

    /**
     * Clears the spin and drops the cached animation, so the next start reloads it, and makes the
     * button clickable again. Called from every end of syncUserInfo and from onPause.
     */
    private void stopRefreshAnimation(){
        refresh_button.clearAnimation();
        operatingAnim=null;

        refresh_button.setClickable(true);
        refresh_button.setFocusable(true);
        refresh_button.setFocusableInTouchMode(true);
    }

    /**
     * Dispatches the three toolbar actions (the more-menu, refresh and send) and ignores clicks on
     * the title text.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.addbutton:
                // All popup items share one listener. An item that proceeds opens a screen by
                // intent action and then the popup is dismissed; the early returns for a missing
                // user or group skip the dismiss and leave the popup open.
                morePopupWindow = PopupWindowDialogHelper.createMorePopDialog(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.addfrienditem:
                                if(myselfUserInfo==null){
                                    showLongToast("未获取到用户信息，请稍后重试~");
                                    return;
                                }else{
                                    Intent intent = new Intent(Contants.ADDFRIEND_ACTION_STRING);
                                    intent.putExtra("userid", myselfUserInfo.getUserid());
                                    startActivity(intent);
                                }
                                break;
                            case R.id.friendcircleitem:
                                if(myselfUserInfo==null){
                                    showLongToast("未获取到用户信息，请稍后重试~");
                                    return;
                                }else if(myselfUserInfo.getGroupID()==null||myselfUserInfo.getGroupID().trim().length()==0){
                                    showLongToast("未加入密友圈~");
                                    return;
                                }else{
                                Intent intentFriend = new Intent(Contants.INTIMATECIRCLE_ACTION_STRING);
                                intentFriend.putExtra("userid", myselfUserInfo.getUserid());
                                intentFriend.putExtra("groupid", myselfUserInfo.getGroupID());
                                startActivity(intentFriend);
                                }
                                break;
                            case R.id.settingitem:
                                if(myselfUserInfo==null){
                                    showLongToast("未获取到用户信息，请稍后重试~");
                                    return;
                                }else{
                                    Intent intentSetting = new Intent(Contants.SETTINGS_ACTION_STRING);
                                    intentSetting.putExtra("userid",myselfUserInfo.getUserid());
                                    if(myselfUserInfo.getGroupID()!=null&&myselfUserInfo.getGroupID().trim().length()>0)
                                    intentSetting.putExtra("groupid", myselfUserInfo.getGroupID());
                                    // Settings is started for a result with request code 0, and
                                    // the group id is added only when it is not blank.
                                    startActivityForResult(intentSetting, 0);
                                }

                                break;
                        }
                        morePopupWindow.dismiss();
                    }
                }, topbarrelativelayout);
                break;
            case R.id.refresh_button:
                if(myselfUserInfo==null||myselfUserInfo.getUserid()==null){
                    showLongToast("未获取到用户信息，请稍后~");
                }else{
                    startRefreshAnimation();
                    // count 3 passes the count>=2 test in syncUserInfo, so a refresh always sends
                    // the position unless the location switch is off.
                    syncUserInfo(myselfUserInfo.getAddress(),3);
                    mmsp=new  MIMISharedPreferences(this);
                   if(myselfUserInfo!=null){
                       getFriendByGroup(false);
                    }
                }

                break;
            case R.id.sendbutton:
                if(myselfUserInfo==null||myselfUserInfo.getUserid()==null||myselfUserInfo.getUserid().trim().length()==0){
                    showLongToast("未获取到用户信息，请稍后~");
                }else{
                   if(messageedittext.getText().toString().trim().length()==0){
                       showLongToast("请输入消息内容~");
                   }else{
                       SendMsgRequest sendMsgRequest=new SendMsgRequest();
                       // The message is sent with the own id, the group id, the typed text and the
                       // literal type 1.
                       sendMsgRequest.excute(MainActivity.this,myselfUserInfo.getUserid(),myselfUserInfo.getGroupID(),messageedittext.getText().toString(),1,new AsynchronizationHttpRequest.IHttpCallBack(){
                           @Override
                           public void success(String result) {
                               try{
                                   AddFriendResponse addFriendResponse=new AddFriendResponse(new JSONObject(result));
                                   Common common=addFriendResponse.getCommon();
                                   if(common.getErrorCode().intValue()==0){
                                       // On success, the text and the current time are kept on the
                                       // own record and saved. Only the bubble is replaced; the
                                       // location pin stays. The box is then cleared and the
                                       // keyboard hidden.
                                       myselfUserInfo.setContentText(messageedittext.getText().toString());
                                       myselfUserInfo.setSendtime(new Date().getTime());
                                       userDao.updateUser(myselfUserInfo);
                                       UserInfo tempUserInfo=userInfoCacheMap.get(myselfUserInfo.getUserid());
                                       if(tempUserInfo!=null&&tempUserInfo.getTalkMarker()!=null){
                                           tempUserInfo.getTalkMarker().remove();
                                       }
                                       LatLng latLng=new LatLng(myselfUserInfo.getLat(),myselfUserInfo.getLon());
                                       String userid=mmsp.getCheckUserId();
                                       initTalkMarker(latLng,myselfUserInfo,userid.equals(myselfUserInfo.getUserid()),true,userid.equals(myselfUserInfo.getUserid())?20:9);
                                       userInfoCacheMap.put(myselfUserInfo.getUserid(), myselfUserInfo);
                                       messageedittext.setText("");
                                       showLongToast("发送成功");
                                       MobileUtil.hideKeybord(MainActivity.this, messageedittext);
                                   }else{
                                       showLongToast(common.getErrorMsg());
                                   }
                               }catch (JSONException e){
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void fail(String result) {
                               showLongToast("发送失败");
                           }
                       });
                   }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles one location fix. It redraws the own pin, circle and bubble at mylocation, stops the
     * location client until the timer starts it again, and sends the position and address when
     * count is 2 or more. The location switch is honoured only once the own user is known, so
     * before that the request still goes out and its reply supplies the own record. Example from
     * onReceiveLocation: counts 3, 0, 1, 2, 0, 1, 2 mean fixes 1, 4 and 7 are sent.
     */
    private void syncUserInfo(String address,int count){
        if(myselfUserInfo!=null&&myselfUserInfo.getUserid()!=null){
            UserInfo tempUserInfo=userInfoCacheMap.get(myselfUserInfo.getUserid());
            String userid =mmsp.getCheckUserId();
            if(tempUserInfo!=null){
                if(tempUserInfo.getLocationMarker()!=null){
                    tempUserInfo.getLocationMarker().remove();
                }
                if(tempUserInfo.getTalkMarker()!=null){
                    tempUserInfo.getTalkMarker().remove();
                }
                // The own markers are drawn at z-index 9 here even when self is the checked user;
                // the bubble highlight still follows the stored id.
                addMarker(mylocation,myselfUserInfo,true,9);
                initTalkMarker(mylocation,myselfUserInfo,userid.equals(myselfUserInfo.getUserid()),true,9);
            }else{
                addMarker(mylocation,myselfUserInfo,true,9);
                initTalkMarker(mylocation,myselfUserInfo,userid.equals(myselfUserInfo.getUserid()),true,9);
            }
        }

        mLocationClient.stop();
        mmsp=new MIMISharedPreferences(this);
        boolean isSwitchLocation=mmsp.getLocationSwitch();
        if(!isSwitchLocation&&myselfUserInfo!=null){
            stopRefreshAnimation();
            return;
        }
        if(count>=2){
            UserInfoRequest userInfoRequest = new UserInfoRequest();
            // The request is keyed by MobileUtil.getUUIDForimei, the same id initView uses to look
            // the user up in UserDao.
            userInfoRequest.excute(MainActivity.this, MobileUtil.getUUIDForimei(MainActivity.this),
                    mylocation.latitude, mylocation.longitude,address , new AsynchronizationHttpRequest.IHttpCallBack() {

                        @Override
                        public void success(String result) {
                            try {
                                UserResponse userResponse=new UserResponse(new JSONObject(result));
                                Common common=userResponse.getCommon();
                                if(common.getErrorCode()!=null&&common.getErrorCode().intValue()==0){
                                    stopRefreshAnimation();
                                    // On the first successful sync with no known user, markers are
                                    // drawn for the returned user and the map is centred on it.
                                    // That bubble is highlighted only if the stored checked id
                                    // equals the empty string.
                                    if(myselfUserInfo==null){
                                        addMarker(mylocation,userResponse.getUser(),true,9);
                                        String userid=mmsp.getCheckUserId();
                                        initTalkMarker(mylocation,userResponse.getUser(),userid.equals(""),true,9);
                                        MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(mylocation);
                                        mBaiduMap.animateMapStatus(u);
                                    }
                                    // The server record replaces the in-memory one and is marked
                                    // as self (selfflag 1). It gets the address (empty for null)
                                    // and the device id, and is inserted into the database before
                                    // the friends are fetched.
                                    myselfUserInfo=userResponse.getUser();
                                    myselfUserInfo.setSelfflag(1);
                                    myselfUserInfo.setAddress(address==null?"":address);
                                    myselfUserInfo.setImei(MobileUtil.getUUIDForimei(MainActivity.this));
                                    userDao.insertUser(myselfUserInfo);
                                    useridtext.setText(myselfUserInfo.getNickname()!=null&&myselfUserInfo.getNickname().trim().length()!=0?
                                            myselfUserInfo.getNickname()+"("+myselfUserInfo.getUserid()+")":""+myselfUserInfo.getUserid());
                                    getFriendByGroup(false);
                                }else{
                                    stopRefreshAnimation();
                                }

                            }catch (JSONException e){
                                e.printStackTrace();
                                stopRefreshAnimation();
                            }
                        }

                        @Override
                        public void fail(String result) {
                            stopRefreshAnimation();
                        }
                    });
        }

    }
    /**
     * Draws a pin for userInfo at point. For self it first replaces the single circle overlay
     * (radius 1000, translucent fill and stroke) and uses icon_other_mark, while other users get
     * icon_lastpos_mark. The marker is tagged "locationuser" and attached to userInfo, and
     * userInfo is put in userInfoCacheMap, replacing any entry for that id without removing its
     * markers.
     */
    private void addMarker(LatLng point,UserInfo userInfo,boolean isSelf,int zIndex){
        BitmapDescriptor bitmap =null;
        if(isSelf){
            if(circleMarker!=null){
                circleMarker.remove();
            }
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_other_mark);
            CircleOptions circleOptions=new CircleOptions();
            circleOptions.center(point).radius(1000).fillColor(0x3336B8F2).stroke(new Stroke(1, 0x7736B8F2));
            circleMarker = mBaiduMap.addOverlay(circleOptions);
        }else{
             bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_lastpos_mark);
        }

        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(zIndex).draggable(false).anchor(0.5f,0.6f);
        // The anchor 0.5, 0.6 in the options puts the point at the icon's horizontal centre and
        // 60% of its height onto the coordinate.
        Marker marker=(Marker) mBaiduMap.addOverlay(options);
        Bundle bundle=new Bundle();
        bundle.putSerializable("locationuser",userInfo);
        marker.setExtraInfo(bundle);
        userInfo.setLocationMarker(marker);
        userInfoCacheMap.put(userInfo.getUserid(), userInfo);
    }

    /**
     * Builds a speech-bubble marker from the baidumap_talk_mark layout. It shows the name
     * (nickname if not blank, else id), the age of the last location, the latest message and, for
     * other users, the distance from mylocation. The bubble is tinted when isCheck is true and
     * plain white otherwise.
     */
    private void initTalkMarker(LatLng point,UserInfo userInfo,boolean isCheck ,boolean isSelf,int zIndex){
        View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidumap_talk_mark, null);
        TextView usertext=(TextView)view.findViewById(R.id.useridtext);
        TextView contenttext=(TextView)view.findViewById(R.id.contenttext);
        TextView timetext=(TextView)view.findViewById(R.id.timetext);
        TextView distancetext=(TextView)view.findViewById(R.id.distancetext);
        ImageView location_img=(ImageView)view.findViewById(R.id.location_img);
        // A checked bubble gets the location_icon image and color_0bf9f6 text; an unchecked one
        // gets white text and location_other_icon.
        if(isCheck){
            location_img.setImageResource(R.mipmap.location_icon);
            usertext.setTextColor(getResources().getColor(R.color.color_0bf9f6));
            distancetext.setTextColor(getResources().getColor(R.color.color_0bf9f6));
            timetext.setTextColor(getResources().getColor(R.color.color_0bf9f6));
            contenttext.setTextColor(getResources().getColor(R.color.color_0bf9f6));
        }else{
            usertext.setTextColor(getResources().getColor(R.color.color_ffffff));
            distancetext.setTextColor(getResources().getColor(R.color.color_ffffff));
            timetext.setTextColor(getResources().getColor(R.color.color_ffffff));
            contenttext.setTextColor(getResources().getColor(R.color.color_ffffff));
            location_img.setImageResource(R.mipmap.location_other_icon);
        }

        // The own bubble hides the distance line, because the distance would be measured from the
        // user's own position.
        if(isSelf){
            distancetext.setVisibility(View.GONE);
        }else{
            distancetext.setVisibility(View.VISIBLE);
            distancetext.setText(BaiduUtils.getLatLngDistance(mylocation, new LatLng(userInfo.getLat(), userInfo.getLon())));
        }
        if(userInfo!=null){
            usertext.setText(userInfo.getNickname()!=null&&userInfo.getNickname().trim().length()!=0?userInfo.getNickname():userInfo.getUserid());
            Long time=userInfo.getLocationtime();
            // A location from the same calendar day as now shows its time as HH:mm:ss. Otherwise
            // the absolute age in milliseconds becomes a day count.
            if(time!=null){
                Date myDate=new Date(time);
                Date nowDate=new Date();
                Long tempLong=Math.abs(nowDate.getTime()-time);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                String mytime=simpleDateFormat.format(myDate);
                String nowtime=simpleDateFormat.format(nowDate);
                if(mytime.equals(nowtime)){
                    SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("HH:mm:ss");
                    timetext.setText(simpleDateFormat1.format(myDate));
                }else{
                    // The day count is the age in milliseconds divided by a day, rounded up.
                    // Example: 30 hours is 1 day with 6 hours left over, so 2 and "2天以前" is shown.
                    // A count above 10, or no time at all, shows "未更新".
                    Long count=tempLong/ONE_DAY_TIME+(tempLong%ONE_DAY_TIME>0?1:0);
                    if(count>10){
                        timetext.setText("未更新");
                    }else{
                        timetext.setText(count+"天以前");
                    }

                }
            }else{
                timetext.setText("未更新");
            }
            if(userInfo.getContentText()!=null&&userInfo.getContentText().trim().length()!=0){
                // A message longer than 10 chars after trimming shows its first 9 chars (taken
                // from the untrimmed text) plus "..."; a blank message shows "暂无消息".
                contenttext.setText(userInfo.getContentText().trim().length()>10?userInfo.getContentText().substring(0,9)+"...":userInfo.getContentText().trim());
            }else{
                contenttext.setText("暂无消息");
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongToast("长按了");
                    return false;
                }
            });
            // The inflated view is rendered into a bitmap icon. The anchor 0.5, 1.0 puts the
            // bubble's bottom centre on the point, so it sits above the pin.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            OverlayOptions textOptions=new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(zIndex).draggable(false).anchor(0.5f,1.0f);
            Marker marker=(Marker)mBaiduMap.addOverlay(textOptions);
            Bundle bundle=new Bundle();
            // "talkuser" is the key onMarkerClick looks for to open TalkDialog.
            bundle.putSerializable("talkuser", userInfo);
            marker.setExtraInfo(bundle);
            userInfo.setTalkMarker(marker);
        }
    }



    /**
     * Bound to the thread that constructs the activity, its main looper, so network callbacks and
     * timer tasks post here before touching views or the map. Message 1 carries a friend list and
     * message 2 a friend-request id; the handler returns true for every message.
     */
    private Handler getFriendHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                List<UserInfo> userInfoList=(List<UserInfo>)msg.obj;
                freindAdapter.setUserInfoList(userInfoList);
                String userids="";
                // userids collects every listed id, own included, as "a,b,c,". The own entry only
                // updates the nickname and the title.
                for(UserInfo userInfo:userInfoList){
                    userids+=userInfo.getUserid()+",";
                    if(myselfUserInfo.getUserid().equals(userInfo.getUserid())){
                        if(userInfo.getNickname()!=null&&userInfo.getNickname().trim().length()>0){
                            myselfUserInfo.setNickname(userInfo.getNickname());
                            useridtext.setText(myselfUserInfo.getNickname()+"("+myselfUserInfo.getUserid()+")");
                        }
                    }else{
                        // Other users are saved with selfflag 0 and their markers are drawn fresh
                        // at z-index 9, after removing any cached pair.
                        userInfo.setSelfflag(0);
                        userDao.insertUser(userInfo);
                        UserInfo tempUserInfo=userInfoCacheMap.get(userInfo.getUserid());
                        LatLng latLng=new LatLng(userInfo.getLat(),userInfo.getLon());
                        if(tempUserInfo==null){
                            addMarker(latLng,userInfo,false,9);
                            String userid=mmsp.getCheckUserId();
                            initTalkMarker(latLng,userInfo,userid.equals(userInfo.getUserid()),false,9);
                        }else{
                            tempUserInfo.getLocationMarker().remove();
                            tempUserInfo.getTalkMarker().remove();
                            addMarker(latLng,userInfo,false,9);
                            String userid=mmsp.getCheckUserId();
                            initTalkMarker(latLng,userInfo,userid.equals(userInfo.getUserid()),false,9);

                        }
                    }
                }
                if(userids.length()>0){
                    // Strips the trailing comma, so "1,2," becomes "1,2".
                    userids=userids.substring(0,userids.lastIndexOf(","));
                    Log.e(TAG, "userids:"+userids);
                    // Users that userDao.getExistsUser returns for this id list have their markers
                    // removed and leave the cache, and deleteOtherExistsUser is called with the
                    // same list.
                    List<UserInfo> userInfoTempList=userDao.getExistsUser(userids);
                    userDao.deleteOtherExistsUser(userids);
                    String tempUserid=mmsp.getCheckUserId();
                    // Wrapping both sides in commas avoids partial matches. With ids "12,123", a
                    // checked id "23" is not found in ",12,123," even though "123" contains it, so
                    // the selection falls back to self.
                    if(tempUserid!=null&&!(","+userids+",").contains(","+tempUserid+",")){
                        mmsp.setCheckUserId(myselfUserInfo.getUserid());
                        freindAdapter.setCheckUserid(myselfUserInfo.getUserid(),myselfUserInfo.getUserid());
                    }
                    if(userInfoTempList==null||userInfoTempList.size()==0){
                    }else{
                        for(UserInfo tempUser:userInfoTempList){
                            UserInfo otherUser=userInfoCacheMap.get(tempUser.getUserid());
                            if(otherUser!=null){
                                otherUser.getTalkMarker().remove();
                                otherUser.getLocationMarker().remove();
                                userInfoCacheMap.remove(otherUser.getUserid());
                            }
                        }
                    }
                }
                // The checked user is redrawn last at z-index 20, so their pin and highlighted
                // bubble sit above everyone drawn at 9 in this pass.
                String userid=mmsp.getCheckUserId();
                if(userid!=null&&userid.trim().length()>0){
                    UserInfo tempsUser=userInfoCacheMap.get(userid);
                    if(tempsUser!=null&&tempsUser.getLocationMarker()!=null&&tempsUser.getTalkMarker()!=null){
                        tempsUser.getLocationMarker().remove();
                        tempsUser.getTalkMarker().remove();
                        LatLng tempsLatlng=new LatLng(tempsUser.getLat(),tempsUser.getLon());
                        addMarker(tempsLatlng,tempsUser,myselfUserInfo!=null?myselfUserInfo.getUserid().equals(tempsUser.getUserid()):false,20);
                        initTalkMarker(tempsLatlng,tempsUser,tempsUser.getUserid().equals(userid),myselfUserInfo!=null?myselfUserInfo.getUserid().equals(tempsUser.getUserid()):false,20);
                    }
                }

            }else if(msg.what==2){
                // Message 2 carries the pending request id from GetFriendRequestTask.
                String requestid=msg.obj.toString();
                // A new dialog is built only when none is showing, so repeated 10-second poll
                // results do not stack dialogs.
                if(infoDialog==null||!infoDialog.isShowing()){
                    infoDialog=new InfoDialog(MainActivity.this,requestid);
                    infoDialog.setButtonInterface(new InfoDialog.IButtonInterface() {
                        @Override
                        public void clickSureButton() {
                            AcceptFriendRequest acceptFriendsReq=new AcceptFriendRequest();
                            showProgressDialog();
                            // Agreeing sends "0". On success, the returned group id is stored on
                            // the in-memory user and on its database row, and then the group is
                            // reloaded so the new members appear.
                            acceptFriendsReq.excute(MainActivity.this, myselfUserInfo.getUserid(), "0", new AsynchronizationHttpRequest.IHttpCallBack() {
                                @Override
                                public void success(String result) {
                                    try{
                                        JSONObject jsonObject=new JSONObject(result);
                                        AddFriendResponse response=new AddFriendResponse(jsonObject);
                                        Common common=response.getCommon();
                                        if(common.getErrorCode()==0){
                                            //返回成功
                                            showLongToast("成功");
                                            myselfUserInfo.setGroupID(response.getGroupid());
                                            UserInfo tempUserInfo=userDao.getUserByUserId(myselfUserInfo.getUserid());
                                            tempUserInfo.setGroupID(response.getGroupid());
                                            userDao.updateUser(tempUserInfo);
                                            getFriendByGroup(false);
                                        }else{

                                            showLongToast(common.getErrorMsg());
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    infoDialog.dismiss();

                                    dissmissProgressDialog();

                                }

                                @Override
                                public void fail(String result) {
                                    showLongToast("失败");
                                    infoDialog.dismiss();
                                    dissmissProgressDialog();
                                }
                            });


                        }

                        @Override
                        public void clickCannelButton() {
                            AcceptFriendRequest acceptFriendsReq=new AcceptFriendRequest();
                            showProgressDialog();
                            // Refusing sends "1" and changes no local state. Both outcomes close
                            // the dialog and the progress indicator.
                            acceptFriendsReq.excute(MainActivity.this, myselfUserInfo.getUserid(), "1", new AsynchronizationHttpRequest.IHttpCallBack() {
                                @Override
                                public void success(String result) {
                                    try{
                                        JSONObject jsonObject=new JSONObject(result);
                                        AddFriendResponse response=new AddFriendResponse(jsonObject);
                                        Common common=response.getCommon();
                                        if(common.getErrorCode()==0){
                                            //返回成功
                                            showLongToast("成功");

                                        }else{

                                            showLongToast(common.getErrorMsg());
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    infoDialog.dismiss();

                                    dissmissProgressDialog();

                                }

                                @Override
                                public void fail(String result) {
                                    showLongToast("失败");
                                    infoDialog.dismiss();
                                    dissmissProgressDialog();
                                }
                            });

                        }
                    });

                    infoDialog.show();
                    infoDialog.setCannelButtonInfo("拒绝");
                    infoDialog.setOkButtonInfo("同意");
                }
            }
            return  true;
        }
    });
    @Override
    protected void onStop() {
        super.onStop();
        // The more-menu is closed and dropped when the screen stops, so it is not left attached to
        // a hidden activity.
        if(morePopupWindow != null&&morePopupWindow.isShowing()){
            morePopupWindow.dismiss();
            morePopupWindow=null;
        }
    }
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long firstTime = 0 ;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit the app. The first shows a hint and records the
        // time; the second finishes the activity and ends the process with System.exit(0).
        // Example: presses at t and t+1500 exit, but presses at t and t+2500 only show the hint
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                showLongToast("再按一次退出程序");
                firstTime = System.currentTimeMillis();
            }else {
                finish();
                System.exit(0);
            }
            return true;
        }else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 算缩放级别
     */
	private float getZoom(LatLng lastData ,  LatLng firstData){
        // Distances in metres, from far to near. The loop stops at the first entry below the
        // measured distance, and that index plus 4 is the zoom. Example: 30,000 m passes over the
        // six larger entries, stops at 25000 (index 6) and gives 10. A distance of 0 finds no
        // smaller entry, so i is 17 and the zoom is 21.
        int[] zoomLevel = new int[] { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000,
                2000, 1000, 500, 100, 50, 20, 0 };
        int i;
        int jl = (int) DistanceUtil.getDistance(lastData, firstData);
        for (i = 0; i < zoomLevel.length; i++) {
            if (zoomLevel[i] < jl) {
                break;
            }
        }
        return i + 4;
    }

    /**
     * Returns 15 unless the cache holds two or more users. Otherwise it takes the smallest getZoom
     * over every ordered pair, so the farthest pair sets the level and 15 is the upper limit. Each
     * pair is measured twice, once in each order.
     */
    private float mathZoom(){
        float zoomt=15.0f;
        if(userInfoCacheMap.size()>1){
            for(String key:userInfoCacheMap.keySet()){
                UserInfo oneUser=userInfoCacheMap.get(key);
                for(String tempKey:userInfoCacheMap.keySet()){
                    UserInfo twoUser=userInfoCacheMap.get(tempKey);
                    if(key.equals(tempKey)){
                    }else{
                       zoomt= Math.min(zoomt,
                               getZoom(new LatLng(oneUser.getLat(),oneUser.getLon()),new LatLng(twoUser.getLat(),twoUser.getLon())));
                    }
                }

            }
            Log.e(TAG, "zoomt:"+zoomt);
        }
        return zoomt;
    }

    /**
     * Runs on the timer thread and only asks the location client to start; the fix itself arrives
     * in MMBDLocationListener.
     */
    public class LocationTimerTask extends TimerTask {

        @Override
        public void run() {
            mLocationClient.start();
        }
    }

    /**
     * Calls getFriendByGroup(true) every 30 s from the timer thread; the results reach the UI
     * through getFriendHandler.
     */
    class GetFriendTimerTask extends TimerTask {

        @Override
        public void run() {
            getFriendByGroup(true);
        }
    }

    /**
     * Every 10 s, if the own user id is known, asks the server for a pending friend request. A
     * reply with error code 0 and a non-blank request id is posted as message 2, which opens the
     * accept/refuse dialog.
     */
    class GetFriendRequestTask extends TimerTask{

        @Override
        public void run() {
            if(myselfUserInfo!=null&&myselfUserInfo.getUserid()!=null&&myselfUserInfo.getUserid().trim().length()!=0){
                GetFriendRequest getFriendRequest=new GetFriendRequest();
                getFriendRequest.excute(MainActivity.this, myselfUserInfo.getUserid(), new AsynchronizationHttpRequest.IHttpCallBack() {
                    @Override
                    public void success(String result) {
                        try{
                            GetFriendResponse getFriendResponse=new GetFriendResponse(new JSONObject(result));
                            Common common=getFriendResponse.getCommon();
                            if(common.getErrorCode().intValue()==0&&getFriendResponse.getRequestid()!=null&&getFriendResponse.getRequestid().trim().length()>0){
                                Message message=getFriendHandler.obtainMessage();
                                message.what=2;
                                message.obj=getFriendResponse.getRequestid();
                                getFriendHandler.sendMessage(message);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String result) {
                        Log.e(TAG, "result:"+result);
                    }
                },true);
            }
        }
    }

    /**
     * Created in initBaiduMapView, which only runs when storage permission is granted.
     */
    private LocationClient mLocationClient = null;

    /**
     * Registered on the location client in initBaiduMapView, so every fix from the timer-driven
     * start calls lands here.
     */
    private BDLocationListener myListener = new MMBDLocationListener();
    public class MMBDLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location){
            if (location == null) {
                // A null fix falls back to a fixed coordinate so the rest of the method still has
                // a position; syncUserInfo then gets a null address.
                mylocation=new LatLng(29.591425, 106.527982);
            }else{
                 mylocation=new LatLng(location.getLatitude(),location.getLongitude());
            }
            if(isFirstLancher){
                String userid=mmsp.getCheckUserId();
                // With no stored selection or no loaded list, the map centres on the current
                // position and self becomes the checked user if known. Otherwise the adapter
                // highlights the stored user, and the map pans to them if they are found in
                // userInfoList.
                if(userid==null||userid.trim().equals("")||userInfoList==null){
                    if(myselfUserInfo!=null){
                        mmsp.setCheckUserId(myselfUserInfo.getUserid());
                    }
                    MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(mylocation);
                    mBaiduMap.animateMapStatus(u);
                }else{
                    freindAdapter.setCheckUserid(myselfUserInfo!=null?myselfUserInfo.getUserid():"",userid);
                    if(userInfoList!=null){
                        for(UserInfo userInfo:userInfoList){
                            if(userInfo.getUserid().equals(userid)){
                                LatLng latLng=new LatLng(userInfo.getLat(),userInfo.getLon());
                                MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(latLng);
                                mBaiduMap.animateMapStatus(u);
                                break;
                            }
                        }
                    }

                }


                isFirstLancher=false;
            }

            Log.e(TAG, "count:"+count);
            syncUserInfo(location==null?null:location.getAddrStr(),count);
            // After use, the counter steps 3→0, 0→1, 1→2, 2→0 (any value of 2 or more resets to
            // 0). So after the first fix, one fix in three is sent to the server.
            if(count<2){
                count=count+1;
            }else{
                count=0;
            }
        }
    }

}
