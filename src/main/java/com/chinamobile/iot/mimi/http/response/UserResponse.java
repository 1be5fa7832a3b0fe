/*
 * Parses a single-user reply into one UserInfo. It copies the ids, coordinates, times, message
 * text, address, message type and nickname. Each key is copied only when present and not JSON
 * null.
 */
package com.chinamobile.iot.mimi.http.response;

import com.chinamobile.iot.mimi.databases.entry.UserInfo;

import org.json.JSONObject;

/**
 * @Description: 用户Userid返回
 * 
 */
public class UserResponse extends BaseRespond {

	private UserInfo user;

	public UserResponse(JSONObject responseBody) {
		super(responseBody);

		try {
			// user is created whenever errorcode is present, whatever its value; without it
			// getUser returns null.
			if (common != null && common.getErrorCode() != null) {
				user = new UserInfo();
				if (!responseBody.isNull("userid")) {
					user.setUserid(responseBody.getString("userid"));
				}
				if (!responseBody.isNull("requestid")) {
					user.setRequestID(responseBody.getString("requestid"));
				}
				if (!responseBody.isNull("groupid")) {
					user.setGroupID(responseBody.getString("groupid"));
				}
				if (!responseBody.isNull("lat")) {
					user.setLat(responseBody.getDouble("lat"));
				}
				if (!responseBody.isNull("lon")) {
					user.setLon(responseBody.getDouble("lon"));
				}
				if (!responseBody.isNull("creatTime")) {
					// As in the friend-circle parser, creatTime becomes the location time.
					user.setLocationtime(responseBody.getLong("creatTime"));
				}
				// 滴滴内容
				if (!responseBody.isNull("text")) {
					user.setContentText(responseBody.getString("text"));
				}
				// 滴滴时间
				if (!responseBody.isNull("sendtime")) {
					user.setSendtime(responseBody.getLong("sendtime"));
				}
				// 区域名称
				if (!responseBody.isNull("address")) {
					user.setAddress(responseBody.getString("address"));
				}
				if (!responseBody.isNull("messagetype")) {
					user.setMessagetype(responseBody.getInt("messagetype"));
				}
				if (!responseBody.isNull("nickname")) {
					user.setNickname(responseBody.getString("nickname"));
				}
			}
		} catch (Exception e) {
			// A failed read leaves user partly filled, keeping the fields set before the failure.
			e.printStackTrace();
		}

	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

}
