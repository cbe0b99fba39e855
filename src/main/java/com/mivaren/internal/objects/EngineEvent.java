/*
 * Maps the int codes from the engine to an enum by ordinal. The class holds only a static lookup
 * and cannot be instantiated.
 */
package com.mivaren.internal.objects;

/**
 * The events the engine reports to an EngineEventListener.
 */
public final class EngineEvent {

    /**
     * The engine sends the ordinal, so the order must not change.
     */
    public enum Type {
        Unknown,
        EngineSynchronized,
    }

    private EngineEvent() {
    }

    /**
     * A code outside the known types gives Unknown.
     */
    public static Type getType(int eventType) {
        Type[] types = Type.values();
        // The bounds check keeps bad codes from throwing: 1 gives EngineSynchronized, while -1 or
        // 2 give Unknown.
        return eventType >= 0 && eventType < types.length ? types[eventType] : Type.Unknown;
    }
}
