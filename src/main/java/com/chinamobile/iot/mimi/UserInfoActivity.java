/*
 * Shows a read-only profile for the user in the "userid" extra, built from the local UserDao
 * record, with fallback text for a missing id, nickname or message. A stored address that is not
 * blank is shown directly. Otherwise, if both latitude and longitude are stored, a
 * BaiduLocationHttpHelper lookup starts, and its callback parses the JSON reply into the address
 * view. Without a record, the screen only shows a toast and the views keep their layout text.
 */
package com.chinamobile.iot.mimi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.listener.TaskListener;
import com.chinamobile.iot.mimi.utils.BaiduLocationHttpHelper;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private static final String TAG = UserInfoActivity.class.getName();

	private TextView nicknametext, idtext, addresstext, messagetext;
	private ImageView backbutton;

	private UserDao userDao;

	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
	}

	private void initView() {
		idtext = (TextView) findViewById(R.id.idtext);
		nicknametext = (TextView) findViewById(R.id.nicknametext);
		addresstext = (TextView) findViewById(R.id.addresstext);
		messagetext = (TextView) findViewById(R.id.messagetext);
		backbutton = (ImageView) findViewById(R.id.backbutton);

		if (getIntent().hasExtra("userid"))
			userid = getIntent().getStringExtra("userid");

		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});

		userDao = new UserDao(this);
		UserInfo userInfo = userDao.getUserByUserId(userid);
		if (userInfo == null) {
			showLongToast("未查询到相关信息，请重试~");
		} else {
			// Id and nickname fall back only on null, so an empty nickname shows as empty text.
			// The message also falls back when it equals "".
			idtext.setText(userInfo.getUserid() == null ? "未获取到用户ID" : userInfo
					.getUserid());
			nicknametext.setText(userInfo.getNickname() == null ? "未设置昵称"
					: userInfo.getNickname());
			messagetext
					.setText(userInfo.getContentText() == null
							|| userInfo.getContentText().equals("") ? "暂无消息"
							: userInfo.getContentText());
			if (userInfo.getAddress() != null
					&& userInfo.getAddress().trim().length() != 0) {
				addresstext.setText(userInfo.getAddress());
			} else {
				// This placeholder stays until the lookup callback replaces it with an address or
				// a failure text.
				addresstext.setText("位置加载中，请稍后~");
				if (userInfo.getLon() != null && userInfo.getLat() != null) {
					// LatLng takes latitude first, then longitude.
					LatLng latLng = new LatLng(userInfo.getLat(),
							userInfo.getLon());
					BaiduLocationHttpHelper baiduLocationHttpHelper = new BaiduLocationHttpHelper(
							this, latLng, new TaskListener() {

								@Override
								public void onCompletedListener(Object result) {
									try {
										JSONObject jsonObject = new JSONObject(
												result.toString());
										if (jsonObject != null) {
											// A missing "status" maps to -1, so only an explicit 0
											// counts as success. For example, {"status":1} leads
											// to the failure text.
											int status = jsonObject
													.isNull("status") ? -1
													: jsonObject
															.getInt("status");
											if (status == 0) {
												// "result" is read as a string and then parsed again
												// as an object. A missing "result" leaves both
												// address strings null, which falls into the failure
												// branch below.
												String resultObject = jsonObject
														.isNull("result") ? null
														: jsonObject
																.getString("result");
												String adress = null, adressDetail = null;
												if (resultObject != null) {
													JSONObject resultJSONObject = new JSONObject(
															resultObject);
													adress = resultJSONObject
															.isNull("formatted_address") ? null
															: resultJSONObject
																	.getString("formatted_address");

													adressDetail = resultJSONObject
															.isNull("sematic_description") ? null
															: resultJSONObject
																	.getString("sematic_description");
												}
												// The formatted address is shown only when it is not
												// blank and sematic_description is also present.
												// That description is never displayed, but its
												// absence still counts as failure.
												if (adress == null
														|| adressDetail == null
														|| adress.trim()
																.equals("")) {
													addresstext.setText("获取位置失败~");
												} else {
													addresstext.setText(adress);
												}
											} else {
												addresstext.setText("获取位置失败~");
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										addresstext.setText("获取位置失败~");
									}
								}
							});
					// Starts the lookup; all view updates for it happen in onCompletedListener.
					baiduLocationHttpHelper.execute();
				} else {
					// Without both coordinates, no lookup is attempted.
					addresstext.setText("获取位置失败~");
				}
			}
		}
	}
}
