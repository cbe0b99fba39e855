/*
 * Keeps one fence receiver's listeners in a TreeSet that a single lock guards for adding, removing
 * and notifying. Notify calls the listeners in set order while holding the lock, so an Add or
 * Remove from another thread waits until every listener has returned.
 */
package com.mivaren.internal.geo;

import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The native listeners of one fence receiver. Ordered by the native comparison, so a listener is
 * held once however often it is added.
 */
final class NativeFenceListeners {
    private final ReentrantLock lock = new ReentrantLock();
    private final TreeSet<NativeFenceListener> listeners = new TreeSet<>();

    void Add(NativeFenceListener nfl) {
        lock.lock();
        listeners.add(nfl);
        lock.unlock();
    }

    void Remove(NativeFenceListener nfl) {
        lock.lock();
        listeners.remove(nfl);
        lock.unlock();
    }

    void Notify(FenceEvent fenceEvent) {
        lock.lock();
        for (NativeFenceListener nfl : listeners) {
            nfl.OnEvent(fenceEvent);
        }
        lock.unlock();
    }
}
