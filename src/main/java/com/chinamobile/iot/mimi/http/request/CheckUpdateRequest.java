/*
 * Asks the getCurrentVersion endpoint for the current version: one parameter is wrapped as JSON
 * and sent with the callback through a new AsynchronizationHttpRequest.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class CheckUpdateRequest extends BaseRequset{

	private final static String TAG = CheckUpdateRequest.class.getName();
	
/**
 * 描述：检查更新请求
 */
	
	public void excute(Context context, String cannelId, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    // The channel argument goes out under the key deviceType and is the only field in the
	    // body.
	    paramsHashMap.put("deviceType", cannelId);
	    
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/getCurrentVersion", tempString, httpCallBack);
    
	}
}
