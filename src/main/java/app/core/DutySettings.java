package app.core;

import android.content.Context;

import b.z.g_2;

/**
 * Whether the user may change drive monitoring while schedules decide the duty.
 */
public class DutySettings {

    private final boolean overrideAllowed;

    public DutySettings(Context context) {
        overrideAllowed = g_2.D(context, "duty.override.enable", true);
    }

    public boolean isOverrideAllowed() {
        return overrideAllowed;
    }
}
