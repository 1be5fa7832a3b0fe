/*
 * Reads the request id from a get-friend reply. It parses only when the shared error fields hold
 * an error code, and maps a literal "null" string to empty text.
 */
package com.chinamobile.iot.mimi.http.response;

import android.util.Log;

import org.json.JSONObject;

/**
 * 获取好友返回
 * 
 */

public class GetFriendResponse extends BaseRespond {
    private static final String TAG = GetFriendResponse.class.getName();
	private String requestid;

	public GetFriendResponse(JSONObject responseBody) {
		super(responseBody);

		try {
            Log.e(TAG, "GetFriendResponse responseBody:"+responseBody.toString());
			if (common != null && common.getErrorCode() != null) {
                if (!responseBody.isNull("requestid")) {

                    String str =  responseBody.getString("requestid");
                    // Guards against the server sending the text "null"; isNull above only catches
                    // a real JSON null.
                    requestid = str.equals("null") ? "" : str;
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getRequestid() {
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}
}
