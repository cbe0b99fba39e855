/*
 * Lists the three monitoring modes TLKit can run in; the constants carry no data or behaviour.
 */
package com.mivaren.apis.objects;

/**
 * How TLKit monitors the device: trips detected automatically, trips started and stopped by hand,
 * or no monitoring. The engine receives the ordinal, so the order must not change.
 */
public enum TLMonitoringMode {
    AUTOMATIC,
    MANUAL,
    UNMONITORED,
}
