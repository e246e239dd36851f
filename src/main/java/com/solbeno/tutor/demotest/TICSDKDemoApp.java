/*
 * Initialises TICManager with the app id once per process in onCreate, so every activity finds the
 * SDKs set up, and keeps itself as a static instance.
 */
package com.solbeno.tutor.demotest;

import android.app.Application;

import com.solbeno.tutor.core.TICManager;

public class TICSDKDemoApp extends Application {
    private static TICSDKDemoApp instance;

    public static TICSDKDemoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, so getInstance is non-null for anything init triggers.
        instance = this;
        TICManager.getInstance().init(this, Constants.APPID);
    }
}
