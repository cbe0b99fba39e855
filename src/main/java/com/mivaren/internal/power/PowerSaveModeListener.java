/*
 * Two separate callbacks, one for each kind of state, each receiving an int state code.
 */
package com.mivaren.internal.power;

/**
 * Told by PowerSaveModeManager the power save and battery optimisation states, each one of
 * PowerSaveModeManager.POWER_STATE_*.
 */
public interface PowerSaveModeListener {
    void onBatteryOptimisationUpdate(int state);

    void onPowerSaveModeUpdate(int state);
}
