/*
 * Static helpers over Android system services and the package manager. They read the channel and
 * version, compare dotted version strings, check network and location, keep a per-install device
 * id in shared preferences, hide the keyboard, and detect and open the app named by
 * WEIXIN_PACKAGE. The stored id is the only state kept between calls.
 */
package com.chinamobile.iot.mimi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * 手机相关工具
 */
public class MobileUtil {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	/**
	 * 渠道名，取自 AndroidManifest.xml 的 meta-data
	 */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Gives null when the key is absent; a null metaData or a package lookup failure
				// also ends in the null below.
				return info.metaData.getString("BaiduMobAd_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is looked up, and a failure becomes an unchecked exception
			// instead of a null result.
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 逐段按数字比较版本号：大于 0 表示第一个更高，0 相等，小于 0 更低
	 */
	public static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// A side with fewer segments counts as zero there, so "1.2" equals "1.2.0"; a
			// non-numeric segment throws NumberFormatException.
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (part1 != part2) {
				// Example: "1.10" against "1.9" compares 10 with 9 at the second segment and
				// returns 1, where a plain string compare would rank it lower.
				return part1 - part2;
			}
		}
		return 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network at all.
		return info != null && info.isConnected();
	}

	/**
	 * GPS 或网络定位是否打开
	 */
	public static boolean isOPenLocation(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 设备标识：首次生成后保存，同一安装内不变
	 */
	public static String getUUIDForimei(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mimi_device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		// The first call stores a random UUID and commits it synchronously, so every later call
		// reads the same value until the app's data is cleared.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static void hideKeybord(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies its window token; flag 0 hides the keyboard however it was
		// opened.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isWeixinAvilible(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 用微信打开链接
	 */
	public static void lancherWeixin(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(WEIXIN_PACKAGE);
		// NEW_TASK lets a non-activity context start the view; startActivity throws
		// ActivityNotFoundException if that package cannot handle it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
