/*
 * Stand-in for Baidu's map SDK: the great-circle distance between two points, in metres.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    private static final double EARTH_RADIUS_METRES = 6371004;

    public static double getDistance(LatLng one, LatLng two) {
        double latOne = Math.toRadians(one.latitude);
        double latTwo = Math.toRadians(two.latitude);
        double sinLat = Math.sin((latTwo - latOne) / 2);
        double sinLon = Math.sin(Math.toRadians(two.longitude - one.longitude) / 2);
        double a = sinLat * sinLat + Math.cos(latOne) * Math.cos(latTwo) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
