/*
 * Listens for host-app activity pauses and resumes and for screen on/off broadcasts, turning each
 * into an EngineManager ping: high priority for activity changes, low priority for screen changes.
 * Both hooks are registered on the Application and removed together. isListening ensures
 * stopListening unregisters only what startListening registered, since unregistering a receiver
 * that was never registered throws IllegalArgumentException.
 */
package com.mivaren.internal;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mivaren.apis.util.TLDiag;

import java.lang.ref.WeakReference;

public class ExternalEventsManager {

    private final WeakReference<Context> wAppContext;

    private boolean isListening;

    public ExternalEventsManager(WeakReference<Context> wAppContext) {
        this.wAppContext = wAppContext;
        isListening = false;
    }

    private static final String TAG = "ExternalEventsManager";

    private IntentFilter screenFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
        
        @Override
        public void onActivityPaused(Activity activity) {
            EngineManager.Instance().Ping(true,"Host app called onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            EngineManager.Instance().Ping(true,"Host app called onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TLDiag.d(TAG, "onReceive screenReceiver");
            EngineManager.Instance().Ping(false, "Screen On / Off");
        }
    };

    public void startListening() {

        Context appContext = wAppContext.get();
        if (appContext == null)
            return;

        // The cast assumes the application context is an Application instance.
        Application app = (Application) appContext.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerReceiver(screenReceiver, screenFilter());

        isListening = true;
    }

    public void stopListening() {

        Context appContext = wAppContext.get();
        // If the context has already been collected, this returns without touching isListening.
        if (appContext == null)
            return;

        Application app = (Application) appContext.getApplicationContext();

        if (app != null && isListening) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.unregisterReceiver(screenReceiver);
        }

        isListening = false;
    }
}
