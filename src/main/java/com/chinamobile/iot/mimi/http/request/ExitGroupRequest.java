/*
 * Leaves a group: getParams puts userid and groupid into a JSON body, which is sent with the
 * callback through a new AsynchronizationHttpRequest to the exitGroup endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class ExitGroupRequest extends BaseRequset{

	private final static String TAG = ExitGroupRequest.class.getName();
	
	public void excute(Context context, String userid, String groupid, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    // Both keys are put on every call, unlike SendMsgRequest, which drops a blank groupid.
	    paramsHashMap.put("groupid", groupid);
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/exitGroup", tempString, httpCallBack);

	}
}
