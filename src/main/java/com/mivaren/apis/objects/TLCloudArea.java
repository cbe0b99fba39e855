/*
 * Declaration order gives US ordinal 0 and EU ordinal 1.
 */
package com.mivaren.apis.objects;

/**
 * The region of the cloud that holds a personal account.
 */
public enum TLCloudArea {
    US,
    EU,
}
