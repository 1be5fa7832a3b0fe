/*
 * Stand-in for Baidu's map SDK: a marker keeps the options it was made from and its extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker extends Overlay {

    final MarkerOptions options;
    private Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
