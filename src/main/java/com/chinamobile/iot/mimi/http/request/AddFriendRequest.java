/*
 * Asks to add a friend: getParams turns userid and friendid into a JSON body, which a new
 * AsynchronizationHttpRequest sends with the callback to the addFriendsReq endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class AddFriendRequest extends BaseRequset{

	private final static String TAG = AddFriendRequest.class.getName();
	
	public void excute(Context context, String userid, String friendid, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    paramsHashMap.put("friendid", friendid);
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    // Each call builds its own request object, so calls share no request state here.
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/addFriendsReq", tempString, httpCallBack);

	}
}
