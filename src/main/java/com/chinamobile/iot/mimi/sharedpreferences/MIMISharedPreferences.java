package com.chinamobile.iot.mimi.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装设置
 * 
 */
public class MIMISharedPreferences {
	private SharedPreferences sp;

	public MIMISharedPreferences(Context context) {
		sp = context.getSharedPreferences("mimi_sp_data",
				Context.MODE_PRIVATE);
	}

	/**
	 * 设置全局校验用户号码
	 * @param userid
	 */
	public void setCheckUserId(String userid){
		sp.edit().putString("checkuserid", userid).commit();
	}
	/**
	 * 获取全局校验用户号码
	 */
	public String getCheckUserId(){
		return sp.getString("checkuserid", "");
		
	}

	
	/**
	 * 设置定位开关
	 * @param switchb switchb为true定位正常，反之定位关闭
	 * 
	 */
	public void setLocationSwitch(boolean switchb) {
		sp.edit().putBoolean("locationswitch", switchb).commit();
	}

	/**
	 * 首次安装引导栏切换记录
	 * @param flag flag, false 未看过，true 看过
	 */
	public void setGuideFlag(boolean flag){
		sp.edit().putBoolean("guideflag", flag).commit();
	}
	/**
	 * 获取定位开关
	 * @return 默认为打开的
	 */
	public boolean getLocationSwitch() {
		return sp.getBoolean("locationswitch", true);
	}
	/**
	 * 获取首次安装引导栏切换记录
	 * @return flag, false 未看过，true 看过
	 */
	public boolean getGuideFlag() {
		return sp.getBoolean("guideflag", false);
	}
	
}
