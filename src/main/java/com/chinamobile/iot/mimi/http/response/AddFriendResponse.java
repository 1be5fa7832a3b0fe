package com.chinamobile.iot.mimi.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友返回公共类
 * 
 */

public class AddFriendResponse extends BaseRespond {
	private String gourpid;

	public AddFriendResponse(JSONObject responseBody) {
		super(responseBody);

		try {

			if (responseBody.has("groupid")) {
				gourpid = responseBody.getString("groupid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getGourpid() {
		return gourpid;
	}

	public void setGourpid(String gourpid) {
		this.gourpid = gourpid;
	}

}
