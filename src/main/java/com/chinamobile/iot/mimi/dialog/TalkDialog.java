/*
 * Shows one user's message record in a dialog: onCreate inflates the layout, then initView fills
 * the ID, message, send time and address fields from the UserInfo passed to the constructor. When
 * the record has no stored address, initView passes the record's coordinates to
 * BaiduLocationHttpHelper, and its listener parses the JSON reply to fill the address field later.
 * The confirm button only dismisses the dialog.
 */
package com.chinamobile.iot.mimi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.R;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.listener.TaskListener;
import com.chinamobile.iot.mimi.utils.BaiduLocationHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TalkDialog extends Dialog {
	
	private LinearLayout body_linearlayout;
	private TextView contenttext;
	private TextView useridtext;
	private TextView addresstext;
	private TextView timetext;
	private TextView dialog_sure_button;
	
	private Context mContext;
	
	/**
	 * initView reads this, and only the two-argument constructor sets it, so the one-argument
	 * constructor leaves it null.
	 */
	private UserInfo userinfo;

	public TalkDialog(Context context) {
		super(context, R.style.Progress_Dialog);
		this.mContext = context;
	}
	
	public TalkDialog(Context context, UserInfo userinfo) {
		super(context, R.style.Progress_Dialog);
		this.userinfo = userinfo;
		this.mContext = context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talk_layout);
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there.
	 */
	private void initView() {
		contenttext = (TextView) findViewById(R.id.contenttext);
		useridtext = (TextView) findViewById(R.id.useridtext);
		addresstext = (TextView) findViewById(R.id.addresstext);
		timetext = (TextView) findViewById(R.id.timetext);
		dialog_sure_button = (TextView) findViewById(R.id.dialog_sure_button);
		body_linearlayout = (LinearLayout) findViewById(R.id.body_linearlayout);
		
		useridtext.setText("ID:"+userinfo.getUserid());
		// A null or whitespace-only message is shown as "无" instead of an empty line.
		contenttext.setText("消息:"+((userinfo.getContentText()==null || userinfo.getContentText().trim().length()==0)?"无":userinfo.getContentText()));
		
		if (userinfo.getSendtime() != null) {
			try {
				// The send time is formatted as epoch milliseconds in the device's default time
				// zone; for example, 0 shows as 1970-01-01 08:00:00 on a UTC+8 device.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(new Date(userinfo.getSendtime()));
				timetext.setText(dateString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			timetext.setText("");
		}
		
		dialog_sure_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Latitude is passed first, then longitude.
		LatLng location = new LatLng(userinfo.getLat(), userinfo.getLon());	
		if (userinfo.getAddress() == null || userinfo.getAddress().trim().length()==0) {
			addresstext.setText("位置加载中，请稍后~");
			// No stored address: resolve it from the coordinates
			BaiduLocationHttpHelper baiduLocationHttpHelper = new BaiduLocationHttpHelper(mContext, location, new TaskListener() {

				@Override
				public void onCompletedListener(Object result) {
					try {
						// A null result throws here and is caught below, which shows the failure
						// text.
						JSONObject jsonobj = new JSONObject(result.toString());
						if (jsonobj != null) {
							// Stays -1 when the reply has no status, so such a reply takes the
							// failure branch.
							int status = -1;
							if (!jsonobj.isNull("status")) {
								status = jsonobj.getInt("status");
							}
							String adress = null;
							String adressDetail = null;
							// Only status 0 is read as success; any other value shows the failure
							// text.
							if (status == 0) {
								String resultJson = null;
								if (!jsonobj.isNull("result")) {
									resultJson = jsonobj.getString("result");
								}
								if (resultJson != null) {
									JSONObject resultObj = new JSONObject(resultJson);
									if (!resultObj.isNull("formatted_address")) {
										adress = resultObj.getString("formatted_address");
									}
									if (!resultObj.isNull("sematic_description")) {
										adressDetail = resultObj.getString("sematic_description");
									}
								}
								// Both fields must be present and formatted_address must not be
								// blank, although only formatted_address is displayed.
								if (adress != null && adressDetail != null && !adress.trim().equals("")) {
									addresstext.setText("位置："+adress);
								} else {
									addresstext.setText("位置："+"获取位置失败~");
								}
							} else {
								addresstext.setText("位置："+"获取位置失败~");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						addresstext.setText("位置："+"获取位置失败~");
					}
				}
	    		
	    	});
			// Until the listener runs, the field keeps the loading placeholder set above.
			baiduLocationHttpHelper.execute();
		} else {
			addresstext.setText("位置："+userinfo.getAddress());
		}
		
	}

}
