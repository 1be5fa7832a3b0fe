/*
 * Changes a nickname: getParams turns userid and nickname into a JSON body, and a new
 * AsynchronizationHttpRequest sends it with the callback to the updateNickName endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class UpdateNickRequest extends BaseRequset{

	private final static String TAG = UpdateNickRequest.class.getName();
	
	public void excute(Context context, String userid, String nickname, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    // The nickname goes out exactly as passed; no trimming or empty check happens before
	    // sending.
	    paramsHashMap.put("nickname", nickname);
	    
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/updateNickName", tempString, httpCallBack);

	}
}
