/*
 * Tracks one permission's grant state and tells listeners when it changes. Subclasses supply the
 * label and the live check. register reports the current state at once, and each checkPermission
 * call compares a fresh check with the cached value and notifies only on a change.
 */
package com.mivaren.internal.permission;

import android.content.Context;

import com.mivaren.apis.util.TLDiag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PermissionManager {

    private static String LOG_AREA = "PermissionManager";

    private boolean permissionGranted;
    private final HashSet<PermissionListener> listeners;
    private final ReentrantLock lock = new ReentrantLock();
    protected WeakReference<Context> wContext;

    public PermissionManager(Context context) {
        this.wContext = new WeakReference<>(context.getApplicationContext());
        // Runs before any subclass constructor, so overrides of isGranted may rely only on
        // wContext, which is set on the line above.
        this.permissionGranted = isGranted();
        this.listeners = new HashSet<>();
        TLDiag.i(LOG_AREA, type() + " permission initial state: " + permissionGranted);
    }

    public abstract String type();
    public abstract boolean isGranted();

    public void register(PermissionListener listener) {
        // The callback runs before the listener is added and outside the lock.
        listener.onPermissionUpdate(this, isGranted());
        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(PermissionListener listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }

    public void checkPermission() {
        boolean granted = isGranted();
        boolean grantChanged = (permissionGranted != granted);
        if (grantChanged) {
            TLDiag.i(LOG_AREA, type() + " permission: " + granted);
            // The cache is updated before listeners are called, so a repeat check with the same
            // result notifies no one.
            permissionGranted = granted;
            lock.lock();
            for (PermissionListener listener : listeners) {
                listener.onPermissionUpdate(this, granted);
            }
            lock.unlock();
        }
    }

}
