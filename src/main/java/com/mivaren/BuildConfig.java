package com.mivaren;

/**
 * Build constants of the TLKit library. TLData reports its public static fields to the engine as
 * part of the device information.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.mivaren";
    public static final String BUILD_TYPE = "release";
}
