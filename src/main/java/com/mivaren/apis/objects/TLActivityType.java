/*
 * A new constant goes after TELEMATICS; inserting one earlier shifts ordinals, so reported codes
 * map to the wrong types.
 */
package com.mivaren.apis.objects;

/**
 * The kind of activity the engine currently detects. The engine reports the ordinal, numbered as
 * TLActivity's type codes (OTHER 0 to TELEMATICS 5), so the order must not change.
 */
public enum TLActivityType {
    OTHER,
    TRANSPORTATION,
    WALKING,
    STATIONARY,
    HI_SPEED,
    TELEMATICS,
}
