/*
 * Wipes all of this app's user data through ActivityManager as soon as the service is created, and
 * accepts no binding.
 */
package com.s1243808733.aide.application.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClearApplUserDataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the work happens only in onCreate.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }
}
