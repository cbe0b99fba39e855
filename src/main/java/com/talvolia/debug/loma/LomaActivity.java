/*
 * Shows each location the SDK reports as a text row while the activity is in the foreground.
 * onResume registers the listener and onPause removes it. Each update is posted to the UI thread
 * before a row fragment is added. onServicesReady sets the header and clears the list.
 */
package com.talvolia.debug.loma;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.objects.TLLocation;
import com.tourmalinelabs.TLFleet.R;

import app.activity.KeyboardHost;
import app.fleet.ServiceRegistry;
import app.core.debug.items.DebugItem;
import app.job.detail.HeaderFragment;

/**
 * The live locations log (debug): each location the SDK reports while the screen shows is added
 * at the top of the list.
 */
public class LomaActivity extends KeyboardHost {

    public final TLLocationListener locationListener = new TLLocationListener() {
        @Override
        public void OnLocationUpdated(final TLLocation location) {
            // Views and fragment transactions are changed only on the UI thread, so the update is
            // posted there.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showLocation(location);
                }
            });
        }

        @Override
        public void RegisterSucceeded() {
        }

        @Override
        public void RegisterFailed(int errorCode, String errorMessage) {
        }
    };

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.locations), true));
        listContainer.removeAllViews();
    }

    public void showLocation(TLLocation location) {
        String text = location.lat + ", " + location.lng + " ±" + location.acc + " m " + location.StateStr();
        // commitAllowingStateLoss lets a row be added even after the activity state has been
        // saved, at the cost that such a row can be missing after a restore.
        getSupportFragmentManager().beginTransaction()
                .add(listContainer.getId(), DebugItem.newTextItem(text, 13))
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        TLKit.LocationManager().ListenForLocationEvents(locationListener);
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause, so no new update arrives once pausing
        // starts.
        TLKit.LocationManager().StopListeningForLocationEvents(locationListener);
        super.onPause();
    }
}
