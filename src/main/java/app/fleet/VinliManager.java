/*
 * Keeps the linked device id in a field and in a private preferences file, reading it once at
 * construction and writing both on each change.
 */
package app.fleet;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Vinli device linked to the account (registry slot 28), kept in the app's preferences.
 */
public class VinliManager {

    /**
     * The linked device; null when none is linked.
     */
    public String connectedDevice;

    protected final SharedPreferences prefs;

    public VinliManager(Context context) {
        // The application context is used, so the preferences do not keep a reference to the
        // context that was passed in.
        prefs = context.getApplicationContext().getSharedPreferences("vinli", Context.MODE_PRIVATE);
        connectedDevice = prefs.getString("device", null);
    }

    protected void setConnectedDevice(String device) {
        connectedDevice = device;
        // apply writes in the background while the field changes at once. Putting null removes the
        // key, so a later construction reads null.
        prefs.edit().putString("device", device).apply();
    }
}
