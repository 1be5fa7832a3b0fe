/*
 * Turns the great-circle distance between two coordinates into display text. The text is "nearby"
 * under 100 m, metres under 1 km, kilometres up to 10000 km, and a "far away" text beyond that.
 */
package com.chinamobile.iot.mimi.utils;

import com.baidu.mapapi.model.LatLng;

import java.text.NumberFormat;

public class BaiduUtils {
	/**
	 * 获取两个经纬度的直线距离
	 * @param locationOne
	 * @param locationTwo
	 * @return 返回所需要的字符串
	 */
	public static String getLatLngDistance(LatLng locationOne,LatLng locationTwo){
		// Latitudes are converted to radians because Math.sin and Math.cos take radians.
		double latOne = locationOne.latitude * (Math.PI / 180.0);
		double latTwo = locationTwo.latitude * (Math.PI / 180.0);

		// The spherical law of cosines gives the central angle from these radians. Multiplying by
		// the mean Earth radius turns it into kilometres.
		double lonDiff = locationTwo.longitude * (Math.PI / 180.0)
				- locationOne.longitude * (Math.PI / 180.0);

		// 6371.004 地球的平均半径
		// Rounding can take the cosine just past 1 for the same point, so it is capped at 1.
		double distance = Math.acos(Math.min(1.0, Math.sin(latOne) * Math.sin(latTwo)
				+ Math.cos(latOne) * Math.cos(latTwo) * Math.cos(lonDiff))) * 6371.004;
		String distanceText = "";
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Distances under 1 km are shown in metres: 0.25 km becomes 250, giving "约 250m".
		if (distance < 1)
		{
			numberFormat.setMaximumFractionDigits(1);
			distance = distance * 1000;
			if (distance<100)
			{
				// Anything under 100 m, for example 0.05 km or 50 m, shows only the "nearby" text
				// with no number.
				distanceText = "附近";
			}else {
				distanceText = "约 "+numberFormat.format(distance)+"m";
			}
			
		} else if (distance > 10000)
		{
			// Over 10000 km no number is shown, only the "far away" text.
			distanceText = "远在天边";
		} else {
			numberFormat.setMaximumFractionDigits(1);
			// At most one decimal, for example 3.456 km gives "约 3.5km". The separators follow the
			// default locale.
			distanceText = "约 "+numberFormat.format(distance)+"km";
		}
		return distanceText;
	}
	
}
