/*
 * Base activity that gives subclasses a long toast and one reused progress dialog that cannot be
 * cancelled. The first showProgressDialog call creates the dialog, and later calls only change its
 * message and show it again. dissmissProgressDialog hides the dialog only while it is showing.
 */
package com.chinamobile.iot.mimi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 所有页面的基类：提示与进度框
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showProgressDialog() {
		showProgressDialog("请稍候...");
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dissmissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
