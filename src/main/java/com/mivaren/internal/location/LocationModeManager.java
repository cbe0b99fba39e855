/*
 * Tracks which location providers are enabled and reduces them to one mode: none, GPS only,
 * network only or both. Listeners receive that mode. A provider-change broadcast triggers a
 * re-check, and listeners are told only when the mode differs from the cached one. The first
 * registration installs this object as a receiver on the application context, and the last
 * unregistration removes it. A lock guards the listener set during those steps and while
 * notifying.
 */
package com.mivaren.internal.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.mivaren.apis.util.TLDiag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class LocationModeManager extends BroadcastReceiver {
    private static final String LOG_AREA = "LocationModeManager";

    /**
     * Holds the application context weakly. Once it has been collected, register returns before
     * adding the listener, and unregister skips removing the receiver.
     */
    private final WeakReference<Context> wContext;
    private final LocationManager locationManager;
    private final ReentrantLock lock = new ReentrantLock();

    private final HashSet<LocationModeListener> listeners;

    public enum LocationProvider {
        NONE,
        GPS_ONLY,
        NETWORK_ONLY,
        FULL
    }

    public static class Provider {
        public LocationProvider provider;

        public Provider(LocationProvider provider) {
            this.provider = provider;
        }
    }

    /**
     * Last mode reported to listeners. Null means none has been reported since construction or
     * since the last listener left, so the next check always notifies.
     */
    private Provider currentProvider;

    public LocationModeManager(Context context) {
        wContext = new WeakReference<>(context.getApplicationContext());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listeners = new HashSet<>();
    }

    public void checkProvider() {
        LocationProvider providerValue = provider();
        // Notifies only on change. For example, a cached GPS_ONLY followed by a fresh FULL
        // notifies every listener, while a second FULL does nothing.
        if (currentProvider == null || currentProvider.provider != providerValue) {
            lock.lock();
            for (LocationModeListener listener : listeners) {
                listener.onLocationModeUpdate(providerValue);
            }
            lock.unlock();
            currentProvider = new Provider(providerValue);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkProvider();
    }

    public LocationProvider provider() {
        List<String> providers = locationManager.getProviders(true);

        LocationProvider provider = LocationProvider.NONE;
        // Precedence: both providers enabled gives FULL, then GPS alone, then network alone. A
        // list holding neither, for example only the passive provider, stays NONE.
        if (providers.contains(LocationManager.GPS_PROVIDER) && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationProvider.FULL;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationProvider.GPS_ONLY;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationProvider.NETWORK_ONLY;
        }
        TLDiag.i(LOG_AREA, "LocationModeUpdate providers:" + providers);

        return provider;
    }

    public void register(LocationModeListener listener) {
        // A new listener gets the current mode at once, before any broadcast arrives and before
        // the context is checked.
        listener.onLocationModeUpdate(provider());

        Context context = wContext.get();
        if (context == null) return;

        lock.lock();
        // Only the first listener installs the receiver, so it is registered once for each period
        // in which the set is non-empty.
        if (listeners.isEmpty()) {
            IntentFilter filters = new IntentFilter();
            filters.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            context.registerReceiver(this, filters);
        }
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(LocationModeListener listener) {
        Context context = wContext.get();

        lock.lock();
        // The last listener out removes the receiver and clears the cached mode, so the next
        // registration starts from scratch. A listener not in the set changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            if (context != null) context.unregisterReceiver(this);
            currentProvider = null;
        }
        lock.unlock();
    }
}
