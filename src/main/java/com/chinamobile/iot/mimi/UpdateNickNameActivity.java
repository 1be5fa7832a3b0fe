/*
 * Lets the user change the nickname of the user whose id comes in the "userid" intent extra. It
 * prefills the field from the local UserDao record, sends the trimmed text through
 * UpdateNickRequest, and shows a progress dialog until the callback returns. When the server's
 * error code is 0, it copies the new name into the local record and closes the screen.
 */
package com.chinamobile.iot.mimi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.request.UpdateNickRequest;
import com.chinamobile.iot.mimi.http.response.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickNameActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = UpdateNickNameActivity.class.getName();

	private ImageView backbutton;
	private TextView surebutton;
	private EditText nicknameedittext;

	/**
	 * Set only when the launching intent carries "userid"; otherwise it stays null and is still
	 * passed to the DAO lookup and to the request.
	 */
	private String userid;

	private UserDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatenickname);
		initView();
	}

	private void initView() {
		backbutton = (ImageView) findViewById(R.id.backbutton);
		surebutton = (TextView) findViewById(R.id.surebutton);
		nicknameedittext = (EditText) findViewById(R.id.nicknameedittext);
		if (getIntent().hasExtra("userid"))
			userid = getIntent().getStringExtra("userid");

		backbutton.setOnClickListener(this);
		surebutton.setOnClickListener(this);

		userDao = new UserDao(this);
		UserInfo userInfo = userDao.getUserByUserId(userid);
		// The field is prefilled only with a stored nickname that is not blank, so a missing or
		// whitespace-only name leaves it empty.
		if (userInfo != null && userInfo.getNickname() != null
				&& userInfo.getNickname().trim().length() > 0) {
			nicknameedittext.setText(userInfo.getNickname());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			finish();
			break;
		case R.id.surebutton:
			// Input that trims to nothing, such as "   ", only shows a prompt; no request is sent.
			if (nicknameedittext.getText().toString().trim().length() == 0) {
				showLongToast("请输入昵称");
			} else {
				showProgressDialog();

				UpdateNickRequest updateNickRequest = new UpdateNickRequest();
				updateNickRequest.excute(this, userid, nicknameedittext
						.getText().toString().trim(),
						new AsynchronizationHttpRequest.IHttpCallBack() {
							@Override
							public void success(String result) {
								Log.e(TAG, "result:" + result);

								// The dialog is dismissed before the body is parsed, so a JSON
								// error still leaves it closed.
								dissmissProgressDialog();

								try {
									Common common = new Common(new JSONObject(
											result));
									// Only error code 0 counts as success. Any other code, or a
									// body that is not JSON, shows the failure toast and keeps the
									// screen open for a retry.
									if (common.getErrorCode().intValue() == 0) {
										UserInfo userInfo = userDao
												.getUserByUserId(userid);
										if (userInfo != null) {
											// The field is read again when the response arrives,
											// so the stored value is whatever the field holds
											// then. The local row is written only if it exists,
											// but the success toast and finish happen either way.
											userInfo.setNickname(nicknameedittext
													.getText().toString().trim());
											userDao.updateUser(userInfo);
										}

										showLongToast("修改成功~");
										finish();
									} else {
										showLongToast("修改失败~");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showLongToast("修改失败~");
								}
							}

							@Override
							public void fail(String result) {
								Log.e(TAG, "result:" + result);
								dissmissProgressDialog();

								showLongToast("修改失败~");
							}
						});
			}
			break;
		default:
			break;
		}
	}
}
