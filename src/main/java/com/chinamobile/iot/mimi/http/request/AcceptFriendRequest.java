/*
 * Answers a friend request: getParams turns userid and flag into a JSON body, and a new
 * AsynchronizationHttpRequest posts it with the callback to the acceptFriendsReq endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class AcceptFriendRequest extends BaseRequset{

	private final static String TAG = AcceptFriendRequest.class.getName();
	
	public void excute(Context context, String userid, String flag, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    paramsHashMap.put("flag", flag);
	    String tempString = getParams(paramsHashMap);
	    // The full JSON body, user id included, is logged at error level.
	    Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/acceptFriendsReq", tempString, httpCallBack);

	}
}
