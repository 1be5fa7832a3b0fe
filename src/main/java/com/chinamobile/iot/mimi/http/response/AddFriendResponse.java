/*
 * Wraps the server's add-friend reply: the base class parses the shared error fields, then the
 * optional groupid is copied when the key is present.
 */
package com.chinamobile.iot.mimi.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友返回公共类
 * 
 */

public class AddFriendResponse extends BaseRespond {
	private String groupid;

	public AddFriendResponse(JSONObject responseBody) {
		super(responseBody);

		try {

			if (responseBody.has("groupid")) {
				groupid = responseBody.getString("groupid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

}
