/*
 * Splash screen that asks the server for the newest version for this install's channel, then
 * either continues to the main screen or offers an update. Every outcome that does not show the
 * update dialog ends in startMain: a failed request, a non-zero error code, a missing version, a
 * parse or runtime error, or no newer online version. The dialog's buttons decide the rest.
 * Accepting opens the download URL. Declining continues to main, unless the installed version code
 * is below the forced-upgrade version, in which case the activity only finishes.
 */
package com.chinamobile.iot.mimi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.chinamobile.iot.mimi.dialog.CheckUpdateDialog;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.request.CheckUpdateRequest;
import com.chinamobile.iot.mimi.http.response.CheckUpdateResponse;
import com.chinamobile.iot.mimi.http.response.Common;
import com.chinamobile.iot.mimi.utils.Contants;
import com.chinamobile.iot.mimi.utils.MobileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = WelcomeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// 检测版本信息
		String sourceName = "Android_" + MobileUtil.getChannelName(this);
		CheckUpdateRequest update = new CheckUpdateRequest();
		update.excute(this, sourceName, new AsynchronizationHttpRequest.IHttpCallBack() {

			@Override
			public void success(String result) {

				try {
					final CheckUpdateResponse response = new CheckUpdateResponse(
							new JSONObject(result));

					Common common = response.getCommon();
					if (common.getErrorCode().intValue() == 0) {

						if (response.getVersion() == null) {
							Log.e(TAG, "check update error!" + result);
							startMain();
							return;
						}

						// An update is offered only when compareVersion of the server version
						// against the installed version name is positive and isOnlineSuccess is
						// exactly 1. A null isOnlineSuccess counts as not online.
						if (MobileUtil.compareVersion(response.getVersion(),
								MobileUtil.getVersionName(WelcomeActivity.this)) > 0
								&& (response.getIsOnlineSuccess() != null && response
										.getIsOnlineSuccess().intValue() == 1)) {
							showCheckUpdateDialog(response);
						}
						else {
							Log.e(TAG, "no need update");
							startMain();
						}
					} else {
						Log.e(TAG, "check update error!" + result);
						startMain();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					startMain();
				} catch (Exception e) {
					e.printStackTrace();
					startMain();
				}
			}
			@Override
			public void fail(String result) {
				Log.e(TAG, "check update error!" + result);
				startMain();
			}
		});
	}

	/**
	 * Finishing after starting main keeps the splash screen out of the back stack.
	 */
	private void startMain() {
		Intent mainIntent = new Intent(
				Contants.MAIN_ACTION_STRING);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Reused while shown and cleared on dismiss, so the next showCheckUpdateDialog builds a new
	 * one.
	 */
	private CheckUpdateDialog checkUpdateDialog;

	private void dismissCheckUpdateDialog() {
		if (checkUpdateDialog != null) {
			checkUpdateDialog.dismiss();
			checkUpdateDialog = null;
		}
	}

	private void showCheckUpdateDialog(final CheckUpdateResponse response) {
		if (checkUpdateDialog == null) {
			checkUpdateDialog = new CheckUpdateDialog(this);
		}
		checkUpdateDialog.show();
		checkUpdateDialog.setOkButtonInfo("立马更新");
		checkUpdateDialog.setCannelButtonInfo("不更新");
		checkUpdateDialog.setButtonInterface(new CheckUpdateDialog.IButtonInterface() {
			@Override
			public void clickSureButton() {
				dismissCheckUpdateDialog();
				// The download URL is opened with ACTION_VIEW, so the system picks an app to
				// handle it before this screen closes.
				Uri uri = Uri.parse(response.getDownLoadUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
			}

			@Override
			public void clickCannelButton() {
				dismissCheckUpdateDialog();
				// This compares the integer version code, not the version name used earlier. With
				// force version 12, an installed code of 10 closes the screen without entering
				// main, while a code of 12 or more continues.
				int forceUpgradeVersion = response.getForceUpgradeVersion()
						.intValue();
				if (forceUpgradeVersion > MobileUtil
						.getVersionCode(WelcomeActivity.this)) {
					finish();
				} else {
					startMain();
				}
			}
		});
	}
}
