/*
 * Fetches group user info for one user: userid becomes a JSON body. The isSyn flag decides which
 * method of a new AsynchronizationHttpRequest sends it, with the callback, to the
 * queryGroupUserInfo endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class GetFriendByGroupRequest extends BaseRequset{

	private final static String TAG = GetFriendByGroupRequest.class.getName();
	
	public void excute(Context context, String userid, AsynchronizationHttpRequest.IHttpCallBack httpCallBack, boolean isSyn)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    
	    String tempString = getParams(paramsHashMap);
	    
	    Log.e(TAG, "GetFriendByGroup Request :" + tempString);
	    
	    AsynchronizationHttpRequest request = new AsynchronizationHttpRequest();
	    
        // true picks excuteSync and false picks excute; both receive the same URL, body and
        // callback.
        if (isSyn) {
            request.excuteSync(context, "https://www.service.example/mimi/openApi/mimi/queryGroupUserInfo", tempString, httpCallBack);
        } else {
            request.excute(context, "https://www.service.example/mimi/openApi/mimi/queryGroupUserInfo", tempString, httpCallBack);
        }
    
	}
}
