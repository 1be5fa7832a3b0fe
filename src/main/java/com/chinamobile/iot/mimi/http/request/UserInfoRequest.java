/*
 * Registers a device user: imei, latitude, longitude and address go into a JSON body, which a new
 * AsynchronizationHttpRequest posts with the callback to the userCreate endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class UserInfoRequest extends BaseRequset{

	private final static String TAG = UserInfoRequest.class.getName();
	
	public void excute(Context context, String imei, Double lat, Double lon, String address, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("imei", imei);
	    // lat and lon are sent as text from Double.toString, so 39.5 becomes "39.5", and a null
	    // Double becomes "null".
	    paramsHashMap.put("lat", "" + lat);
	    paramsHashMap.put("lon", "" + lon);
	    paramsHashMap.put("address", address);
	    
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/userCreate", tempString, httpCallBack);

	}
}
