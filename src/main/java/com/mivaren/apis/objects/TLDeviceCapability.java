/*
 * Holds six device settings as public booleans, compares them by value, and renders them as two
 * comma-separated lists: one of settings in the favourable state and one of settings that still
 * need attention. The copy constructor gives a separate instance, so later field writes on one do
 * not show in the other. equals and hashCode both cover all six flags.
 */
package com.mivaren.apis.objects;

import java.util.Objects;

public class TLDeviceCapability {
    /**
     * The fields are public and mutable, and hashCode reads all six, so changing one after the
     * object is stored in a hash-based collection leaves it filed under its old hash.
     */
    public boolean pushPermissionGranted;
    public boolean locationPermissionGranted;
    public boolean activityPermissionGranted;
    public boolean gpsEnabled;
    public boolean powerSavingEnabled;
    public boolean batteryOptimisationEnabled;

    /**
     * Arguments map to fields by position, not by name: the first sets pushPermissionGranted and
     * the fifth sets powerSavingEnabled.
     */
    public TLDeviceCapability(boolean isnotificationsEnabled,
                              boolean islocationPermisionGranted,
                              boolean isactivityPermissionGranted,
                              boolean isgpsEnabled,
                              boolean ispowerSaveModeEnabled,
                              boolean isbatteryOptimisationEnabled) {

        pushPermissionGranted = isnotificationsEnabled;
        locationPermissionGranted = islocationPermisionGranted;
        activityPermissionGranted = isactivityPermissionGranted;
        gpsEnabled = isgpsEnabled;
        powerSavingEnabled = ispowerSaveModeEnabled;
        batteryOptimisationEnabled = isbatteryOptimisationEnabled;
    }

    /**
     * Copies each flag one by one; a null argument throws NullPointerException on the first read.
     */
    public TLDeviceCapability(TLDeviceCapability capabilities) {
        pushPermissionGranted = capabilities.pushPermissionGranted;
        locationPermissionGranted = capabilities.locationPermissionGranted;
        activityPermissionGranted = capabilities.activityPermissionGranted;
        gpsEnabled = capabilities.gpsEnabled;
        powerSavingEnabled = capabilities.powerSavingEnabled;
        batteryOptimisationEnabled = capabilities.batteryOptimisationEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TLDeviceCapability)) return false;
        TLDeviceCapability other = (TLDeviceCapability) o;
        return this.pushPermissionGranted == other.pushPermissionGranted
                && this.locationPermissionGranted == other.locationPermissionGranted
                && this.activityPermissionGranted == other.activityPermissionGranted
                && this.gpsEnabled == other.gpsEnabled
                && this.powerSavingEnabled == other.powerSavingEnabled
                && this.batteryOptimisationEnabled == other.batteryOptimisationEnabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pushPermissionGranted, locationPermissionGranted, activityPermissionGranted,
                gpsEnabled, powerSavingEnabled, batteryOptimisationEnabled);
    }

    /**
     * For the last two flags the sense is inverted, so power saving and battery optimisation count
     * as granted when they are off. Each flag lands in exactly one of this list or
     * missingPermissions, so this says none only when the other lists all six. Example: push, GPS
     * and power saving on, location, activity and battery optimisation off gives Granted
     * permissions: Push notification, GPS, Battery optimization.
     */
    public String grantedPermissions() {
        StringBuilder granted = new StringBuilder();
        // written decides whether a comma separator is needed; the final branch does not set it
        // because nothing follows.
        boolean written = false;

        if (pushPermissionGranted) {
            granted.append("Push notification");
            written = true;
        }

        if (locationPermissionGranted) {
            granted.append(written ? ", " : "").append("Location");
            written = true;
        }

        if (activityPermissionGranted) {
            granted.append(written ? ", " : "").append("Activity recognition");
            written = true;
        }

        if (gpsEnabled) {
            granted.append(written ? ", " : "").append("GPS");
            written = true;
        }

        if (!powerSavingEnabled) {
            granted.append(written ? ", " : "").append("Power saving");
            written = true;
        }

        if (!batteryOptimisationEnabled) {
            granted.append(written ? ", " : "").append("Battery optimization");
        }
        return "Granted permissions: " + (granted.length() == 0 ? "none" : granted);
    }

    /**
     * Mirrors grantedPermissions with every test negated; for the example above it gives Missing
     * permissions: Location, Activity recognition, Power saving.
     */
    public String missingPermissions() {
        StringBuilder missing = new StringBuilder();
        boolean written = false;

        if (!pushPermissionGranted) {
            missing.append("Push notification");
            written = true;
        }

        if (!locationPermissionGranted) {
            missing.append(written ? ", " : "").append("Location");
            written = true;
        }

        if (!activityPermissionGranted) {
            missing.append(written ? ", " : "").append("Activity recognition");
            written = true;
        }

        if (!gpsEnabled) {
            missing.append(written ? ", " : "").append("GPS");
            written = true;
        }

        if (powerSavingEnabled) {
            missing.append(written ? ", " : "").append("Power saving");
            written = true;
        }

        if (batteryOptimisationEnabled) {
            missing.append(written ? ", " : "").append("Battery optimization");
        }

        return "Missing permissions: " + (missing.length() == 0 ? "none" : missing);
    }

    @Override
    public String toString() {
        return grantedPermissions() + " | " + missingPermissions();
    }
}
