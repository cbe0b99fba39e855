/*
 * A single-method callback; implementers decode the code with EngineEvent.getType.
 */
package com.mivaren.internal.listeners;

/**
 * Receives engine events, each as the int code that EngineEvent.getType maps to its type.
 */
public interface EngineEventListener {
    void OnEvent(int eventType);
}
