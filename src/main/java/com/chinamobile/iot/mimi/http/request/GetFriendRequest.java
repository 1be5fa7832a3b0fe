/*
 * Queries the queryAskToFriend endpoint for one user: userid becomes a JSON body. isSyn decides
 * whether a new AsynchronizationHttpRequest sends it, along with the callback, through excuteSync
 * or excute.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class GetFriendRequest extends BaseRequset{

	private final static String TAG = GetFriendRequest.class.getName();
	
	public void excute(Context context, String userid, AsynchronizationHttpRequest.IHttpCallBack httpCallBack, boolean isSyn)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    
	    String tempString = getParams(paramsHashMap);
	    
	    Log.e(TAG, "GetFriend Request :" + tempString);
	    
	    AsynchronizationHttpRequest request = new AsynchronizationHttpRequest();
	    
        // Only the dispatch method differs between the branches; URL, body and callback are
        // identical.
        if (isSyn) {
            request.excuteSync(context, "https://www.service.example/mimi/openApi/mimi/queryAskToFriend", tempString, httpCallBack);
        } else {
            request.excute(context, "https://www.service.example/mimi/openApi/mimi/queryAskToFriend", tempString, httpCallBack);
        }
	}
}
