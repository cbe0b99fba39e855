/*
 * Callback contract that receives one log message string per call.
 */
package com.mivaren.internal.listeners;

public interface LogListener {
    void OnMsg(String logMsg);
}
