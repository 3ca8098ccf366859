/*
 * Keeps a static reference to the running application object, set in onCreate and returned by
 * getInstance; it stays null until onCreate runs.
 */
package com.app.pineapple;

import android.app.Application;

public class PineAppleApplication extends Application {

    private static PineAppleApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = PineAppleApplication.this;
    }

    public static synchronized PineAppleApplication getInstance() {
        return mApplication;
    }
}
