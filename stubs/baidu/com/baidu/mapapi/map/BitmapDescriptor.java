/*
 * Stand-in for Baidu's map SDK: a marker's image, kept as what it was made from (a resource id or
 * a view), since nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
