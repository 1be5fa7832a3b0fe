/*
 * Parses a friend-circle reply into a list of UserInfo entries sharing one group id. The base
 * class reads the error fields first. Then each element of the result array is copied field by
 * field, and the entry for the current user, if found, is moved to the front of the list. A
 * parsing failure is printed and leaves whatever was built so far.
 */
package com.chinamobile.iot.mimi.http.response;

import android.util.Log;

import com.chinamobile.iot.mimi.databases.entry.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 亲友圈返回
 */
public class GetFriendByGroupResponse extends BaseRespond {

	private static final String TAG = GetFriendByGroupResponse.class.getName();
	private List<UserInfo> userInfoList;
	/**
	 * Defaults to empty, so entries get "" when the reply carries no groupid.
	 */
	private String groupid = "";

	private String currentid;

	public GetFriendByGroupResponse(JSONObject responseBody,String currentid) {
		super(responseBody);
		this.currentid = currentid;

		try {
			Log.e(TAG, "GetFriendByGroupResponse responseBody:"+responseBody.toString());
			// Parsing depends only on errorcode being present, not on its value, so failure
			// replies are parsed too.
			if (common != null && common.getErrorCode() != null) {
				if (!responseBody.isNull("groupid")) {
					groupid = responseBody.getString("groupid");
				}

				// getJSONArray throws when result is missing; the catch below then leaves
				// userInfoList null.
				JSONArray jsonArray = responseBody.getJSONArray("result");
				if (jsonArray != null && jsonArray.length() > 0) {
					// 解析用户返回信息
					userInfoList = new ArrayList<UserInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						if (!jsonObject.isNull("userid")) {
							userInfo
									.setUserid(jsonObject.getString("userid"));
						}
						if (!jsonObject.isNull("requestid")) {
							userInfo.setRequestID(jsonObject
									.getString("requestid"));
						}
						// Every entry takes the reply-level group id, not a per-user one.
						userInfo.setGroupID(groupid);

						if (!jsonObject.isNull("lat")) {
							userInfo.setLat(jsonObject.getDouble("lat"));
						}

						if (!jsonObject.isNull("lon")) {
							userInfo.setLon(jsonObject.getDouble("lon"));
						}

						if (!jsonObject.isNull("creatTime")) {

							// The reply's creatTime is stored as the entry's location time.
							userInfo.setLocationtime(jsonObject.getLong("creatTime"));
						}
						// 滴滴内容
						if (!jsonObject.isNull("text")) {
							userInfo.setContentText(jsonObject
									.getString("text"));
						}
						// 滴滴时间
						if (!jsonObject.isNull("sendtime")) {
							userInfo.setSendtime(jsonObject
									.getLong("sendtime"));
						}
						// 区域名称
						if (!jsonObject.isNull("address")) {
							userInfo.setAddress(jsonObject
									.getString("address"));
						}
						if (!jsonObject.isNull("messagetype")) {
							userInfo.setMessagetype(jsonObject
									.getInt("messagetype"));
						}
						if (!jsonObject.isNull("nickname")) {
							userInfo.setNickname(jsonObject
									.getString("nickname"));
						}

						userInfoList.add(userInfo);
					}
				}
				//置前当前用户信息放在数据第一个位置
				if(currentid !=null && currentid.trim().length() >0){
					for (UserInfo userInfo : userInfoList)
					{
						if(currentid.equals(userInfo.getUserid())){
							userInfoList.remove(userInfo);
							userInfoList.add(0, userInfo);
							// The break is required: the list was just changed inside a for-each
							// loop, and continuing would throw ConcurrentModificationException.
							break;
						}
					}
				}

			}
		} catch (Exception e) {
			// Catches everything, so a bad element stops the loop and drops that element and all
			// later ones.
			e.printStackTrace();
		}

	}

	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}

}
