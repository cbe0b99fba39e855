/*
 * Builds a handler-bound wrapper for a listener by finding a class in this package by name and
 * calling its (listener type, Handler) constructor through reflection. Wrap also records the
 * wrapper in a map keyed by the original listener, so Unwrap can later return it and drop the
 * entry. WrapListener on its own records nothing.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.util.TLDiag;

import java.util.HashMap;

public final class WrapperMapper {
    private static final String LOG_AREA = "WrapperMapper";
    private final HashMap<Object, Object> map = new HashMap();

    public static <LISTENER_CLASS> LISTENER_CLASS WrapListener(Class<?> cls, LISTENER_CLASS listener, Handler handler) {
        Object wrapper;
        // Example: TLQueryListener becomes com.mivaren.internal.wrappers.TLQueryListenerWrpr.
        // The constructor must take exactly (cls, Handler).
        try {
            // The wrapper class lives in this package and is named after the listener's simple name plus "Wrpr".
            wrapper = Class.forName(WrapperMapper.class.getName().replace(LOG_AREA, "") + cls.getSimpleName() + "Wrpr")
                    .getConstructor(cls, Handler.class).newInstance(listener, handler);
        } catch (Exception e) {
            // Any failure is logged and turns into a null result: a missing class, no matching
            // public constructor, or a constructor that throws.
            TLDiag.e(LOG_AREA, "Error wrapping", e);
            wrapper = null;
        }
        if (wrapper == null) {
            TLDiag.i(LOG_AREA, "Failed to wrap");
        }
        return (LISTENER_CLASS) wrapper;
    }

    public <LISTENER_CLASS> LISTENER_CLASS Unwrap(LISTENER_CLASS listener) {
        Object wrapper;
        synchronized (map) {
            // Lookup and removal share one lock, so a second Unwrap of the same listener returns
            // null.
            wrapper = map.get(listener);
            map.remove(listener);
        }
        if (wrapper == null) {
            TLDiag.e(LOG_AREA, "Couldn't find wrapped object");
        }
        return (LISTENER_CLASS) wrapper;
    }

    public <LISTENER_CLASS> LISTENER_CLASS Wrap(Class<?> cls, LISTENER_CLASS listener, Handler handler) {
        Object wrapped = WrapListener(cls, listener, handler);
        if (wrapped != null) {
            synchronized (this.map) {
                // Wrapping the same listener again replaces the stored wrapper.
                this.map.put(listener, wrapped);
            }
        }
        return (LISTENER_CLASS) wrapped;
    }
}
