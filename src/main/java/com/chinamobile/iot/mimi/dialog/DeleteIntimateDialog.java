/*
 * Builds a themed confirmation dialog on the shared info layout with a fixed warning message and
 * up to two caller-labelled buttons. Nothing exists until onCreate runs initView, so show() must
 * come before setOkButtonInfo, setCannelButtonInfo or addBodyView. Both button clicks go through
 * one ClickEvent to the registered IButtonInterface. The dialog stays open after a click.
 */
package com.chinamobile.iot.mimi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.mimi.R;

public class DeleteIntimateDialog extends Dialog {
	private Context mContext;
	private TextView ok;
	private TextView cannel;
	private View div;
	private TextView contenttext;
	private LinearLayout body_linearlayout;
	private IButtonInterface buttonInterface;
	private String userid;

	public DeleteIntimateDialog(Context context) {
		super(context, R.style.Progress_Dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info_layout);
		initView();
	}

	private void initView() {
		ok = (TextView) findViewById(R.id.ok);
		cannel = (TextView) findViewById(R.id.cannel);
		div = findViewById(R.id.div);
		contenttext = (TextView) findViewById(R.id.contenttext);
		// Hidden by default. The layout shows no buttons until a setter is given a non-null label.
		ok.setVisibility(View.GONE);
		div.setVisibility(View.GONE);
		cannel.setVisibility(View.GONE);
		body_linearlayout = (LinearLayout) findViewById(R.id.body_linearlayout);
		contenttext.setText("密友将被删除，被删除的密友不在共享位置");
		ClickEvent clickEvent = new ClickEvent();
		ok.setOnClickListener(clickEvent);
		cannel.setOnClickListener(clickEvent);
	}

	public void addBodyView(View view) {
		body_linearlayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows OK with the given label. The divider turns on only if cancel is already visible, so
	 * whichever setter runs second reveals it. Passing null leaves OK hidden.
	 */
	public void setOkButtonInfo(String okString) {
		if (okString != null) {
			ok.setText(okString);
			ok.setVisibility(View.VISIBLE);
			if (cannel.getVisibility() == View.VISIBLE) {
				div.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors setOkButtonInfo. The divider appears here only when OK is already visible.
	 */
	public void setCannelButtonInfo(String cannelString) {
		if (cannelString != null) {
			cannel.setText(cannelString);
			cannel.setVisibility(View.VISIBLE);
			if (ok.getVisibility() == View.VISIBLE) {
				div.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setButtonInterface(IButtonInterface buttonInterface) {
		this.buttonInterface = buttonInterface;
	}

	public interface IButtonInterface {
		public void clickCannelButton();

		public void clickSureButton();
	}

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Callbacks are skipped when no interface is registered. The dialog is never dismissed
			// here, so the listener must close it.
			switch (v.getId()) {
			case R.id.ok:
				if (buttonInterface != null) {
					buttonInterface.clickSureButton();
				}
				break;
			case R.id.cannel:
				if (buttonInterface != null) {
					buttonInterface.clickCannelButton();
				}
				break;
			default:
				break;
			}
		}
		
	}

}
