/*
 * Keeps the running Application instance in a static field once onCreate has run.
 */
package com.chinamobile.iot.mimi.application;

import android.app.Application;

public class MIMIApplication extends Application {

    public static MIMIApplication mApp=null;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp=this;
    }
}
