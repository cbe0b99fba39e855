/*
 * New constants belong after HIGH, which keeps the existing ordinals 0 to 2.
 */
package com.mivaren.apis.objects;

/**
 * How often the engine samples activity. The engine receives the ordinal (LOW 0, MEDIUM 1,
 * HIGH 2), so the order must not change.
 */
public enum TLActivityRate {
    LOW,
    MEDIUM,
    HIGH,
}
