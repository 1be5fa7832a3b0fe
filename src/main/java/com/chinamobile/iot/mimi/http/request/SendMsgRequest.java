/*
 * Sends a message: userid, an optional groupid, messagetype and text go into a JSON body, which a
 * new AsynchronizationHttpRequest posts with the callback to the sendMsg endpoint.
 */
package com.chinamobile.iot.mimi.http.request;

import android.content.Context;
import android.util.Log;

import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;

import java.util.HashMap;

public class SendMsgRequest extends BaseRequset{

	private final static String TAG = SendMsgRequest.class.getName();
	
	public void excute(Context context, String userid, String groupid, String text, Integer messagetype, AsynchronizationHttpRequest.IHttpCallBack httpCallBack)
	{
	    HashMap<String, String> paramsHashMap = new HashMap<String, String>();
	    paramsHashMap.put("userid", userid);
	    // groupid is only sent when it is not blank
	    if (groupid != null && groupid.trim().length() > 0) {
            paramsHashMap.put("groupid", groupid);
        }
	    
	    // Concatenation turns messagetype into decimal text, so 3 becomes "3", and it turns a null
	    // Integer into the text null.
	    paramsHashMap.put("messagetype", "" + messagetype);
	    paramsHashMap.put("text", text);
	    
	    String tempString = getParams(paramsHashMap);
		Log.e(TAG, "tempString:" + tempString);
	    new AsynchronizationHttpRequest().excute(context, "https://www.service.example/mimi/openApi/mimi/sendMsg", tempString, httpCallBack);

	}
}
