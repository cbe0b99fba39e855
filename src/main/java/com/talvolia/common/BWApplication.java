package com.talvolia.common;

import android.app.Application;

/**
 * The application: the process-wide start of the app's services and of the SDK.
 */
public class BWApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
