/*
 * Carries one loaded identity list to the UI thread, where run passes it unchanged to the
 * callback's onIdentities. That callback shows the list only while its fragment still exists and
 * is attached.
 */
package app.fleet.ui;

import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

/**
 * Hands a page of vehicle identities to the loader's callback on the UI thread.
 */
public class IdentitiesResultRunnable implements Runnable {
    public final VehicleIdentityFragment.IdentitiesLoader.ResultCallback callback;
    public final ArrayList<BWVehicleIdentity> identities;

    public IdentitiesResultRunnable(VehicleIdentityFragment.IdentitiesLoader.ResultCallback callback, ArrayList<BWVehicleIdentity> identities) {
        this.callback = callback;
        this.identities = identities;
    }

    @Override
    public void run() {
        callback.onIdentities(identities);
    }
}
