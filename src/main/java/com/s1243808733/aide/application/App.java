/*
 * Initialises the utilcode utilities and xUtils with the application once at start-up.
 */
package com.s1243808733.aide.application;

import android.app.Application;

import org.xutils.x;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        x.Ext.init(this);
    }

    /**
     * The running application.
     */
    public static Application getApp() {
        // This works only after onCreate has run Utils.init.
        return com.blankj.utilcode.util.Utils.getApp();
    }
}
