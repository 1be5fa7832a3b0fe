/*
 * Inflates a three-item menu into a PopupWindow and shows it at once near the top-right of the
 * activity window. The popup is one third of the screen width. Its x position is two thirds of the
 * screen width minus UIUtil.dip2px(context, 10), and its y position is the status bar height plus
 * UIUtil.dip2px(context, 50). The same click listener serves all three items, and the caller gets
 * the popup back to dismiss it later.
 */
package com.chinamobile.iot.mimi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.chinamobile.iot.mimi.R;
import com.chinamobile.iot.mimi.utils.UIUtil;

public class PopupWindowDialogHelper {
	public static PopupWindow createMorePopDialog(Context context, View.OnClickListener listener, View backView) {
		// context is cast to Activity here and below, so passing any other Context throws
		// ClassCastException.
		LayoutInflater inflaterDl = ((Activity) context).getLayoutInflater();
		View v = inflaterDl.inflate(R.layout.popupwindow_more_layout, null);
		LinearLayout addfrienditem = (LinearLayout) v.findViewById(R.id.addfrienditem);
		LinearLayout settingitem = (LinearLayout) v.findViewById(R.id.settingitem);
		LinearLayout friendcircleitem = (LinearLayout) v.findViewById(R.id.friendcircleitem);

		int statusBarHeight = 0;
		int high = ViewGroup.LayoutParams.WRAP_CONTENT;

		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height. It is used as
		// the base of the y offset so the popup sits below the status bar.
		statusBarHeight = frame.top;

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

		// On a 1080-pixel-wide screen the popup is 360 wide. The x computed below is 720 minus the
		// 10-unit offset, so its right edge sits that offset away from the screen's right side.
		PopupWindow popupWindow = new PopupWindow(v, metric.widthPixels / 3, high);
		
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.user_map_popwin_anim_style);
		// A background drawable is set so that, together with outside-touchable and focusable, a
		// touch outside the popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		addfrienditem.setOnClickListener(listener);
		settingitem.setOnClickListener(listener);
		friendcircleitem.setOnClickListener(listener);
		
		popupWindow.showAtLocation(backView, Gravity.NO_GRAVITY,metric.widthPixels*2/3-UIUtil.dip2px(context, 10),
				statusBarHeight + UIUtil.dip2px(context, 50));
		return popupWindow;
	}
}
