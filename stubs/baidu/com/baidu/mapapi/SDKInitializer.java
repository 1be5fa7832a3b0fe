/*
 * Stand-in for Baidu's map SDK (a renderer built on native libraries that no registry serves):
 * nothing is drawn, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
