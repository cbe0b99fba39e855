/*
 * Reads the duty override setting once, when the object is built; an existing instance does not
 * see later changes to the setting.
 */
package app.core;

import android.content.Context;

import app.util.AppUtils;

/**
 * Whether the user may change drive monitoring while schedules decide the duty.
 */
public class DutySettings {

    private final boolean overrideAllowed;

    public DutySettings(Context context) {
        // Defaults to true, so override stays allowed unless the setting turns it off.
        overrideAllowed = AppUtils.getBooleanSetting(context, "duty.override.enable", true);
    }

    public boolean isOverrideAllowed() {
        return overrideAllowed;
    }
}
