/*
 * Lifecycle states of EngineManager, which moves Destroyed → Initializing → Initialized →
 * Destroying → Destroyed.
 */
package com.mivaren.internal;

public enum EngineState {
    Destroyed,
    Initializing,
    Initialized,
    Destroying;

    @Override
    public String toString() {
        switch (this) {
            case Destroyed: return "Destroyed";
            case Initializing: return "Initializing";
            case Initialized: return "Initialized";
            case Destroying: return "Destroying";
        }
        return "Unknown";
    }
}
