/*
 * Registers geofences with Google Play services and delivers their transitions to native and Java
 * listeners. Two FenceReceiver instances run the same logic for normal and stationary fences, each
 * with its own broadcast action, PendingIntent, listener set and map of active fences. SetFences
 * replaces a receiver's whole fence set asynchronously: it removes the old fences, adds the new
 * ones and reports the result through FenceMgrCallback. Broadcasts from location services reach
 * onReceive, which maps each triggered id back to its Fence and notifies native listeners, then
 * the PalListener. OnDestroy ends the broadcast registrations.
 */
package com.mivaren.internal.geo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivaren.apis.objects.TLLocation;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.listeners.PalListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class NativeFenceManager {
    private static final String LOG_AREA = "NativeFenceManager";
    /**
     * Status codes passed to FenceMgrCallback.Callback.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAIL = 1;
    // Intent we will receive when a geo fence operation we registered occurs
    private static final String FNC_EVT_ACTION = "com.tourmalinelabs.FenceEvent";
    // Intent we will receive when a stationary geo fence operation we registered occurs
    private static final String STATIONARY_FNC_EVT_ACTION = "com.tourmalinelabs.StationaryFenceEvent";

    private FenceReceiver fenceReceiver;
    private FenceReceiver stationaryFenceReceiver;

    private final GeofencingClient geofencingClient;
    /**
     * Weak reference to the application context; once it has been collected, Register and
     * Unregister do nothing.
     */
    private final WeakReference<Context> wContext;
    private final WeakReference<PalListener> wPalListener;

    public NativeFenceManager(Context context, WeakReference<PalListener> wPalListener) {
        Context applicationContext = context.getApplicationContext();
        this.wContext = new WeakReference<>(applicationContext);
        this.wPalListener = wPalListener;

        this.geofencingClient = LocationServices.getGeofencingClient(applicationContext);

        // Create the PendingIntents
        fenceReceiver = new FenceReceiver();
        // Register creates each receiver's PendingIntent, which SetFences then uses for every
        // remove and add call.
        fenceReceiver.Register(FNC_EVT_ACTION);
        stationaryFenceReceiver = new FenceReceiver();
        stationaryFenceReceiver.Register(STATIONARY_FNC_EVT_ACTION);
    }

    public void OnDestroy() {
        // Each receiver is unregistered once and then set to null, so later OnDestroy calls skip
        // it.
        if (fenceReceiver != null) {
            fenceReceiver.Unregister();
            fenceReceiver = null;
        }
        if (stationaryFenceReceiver != null) {
            stationaryFenceReceiver.Unregister();
            stationaryFenceReceiver = null;
        }
    }

    /**
     * Listeners added here get events for normal fences only; the stationary receiver keeps a
     * separate set.
     */
    public void RegisterNativeFenceListener(NativeFenceListener nfl) {
        fenceReceiver.AddNativeListener(nfl);

    }

    public void RegisterNativeStationaryFenceListener(NativeFenceListener nfl) {
        stationaryFenceReceiver.AddNativeListener(nfl);
    }

    public void SetFences(List<Fence> gFenceCfgs, FenceMgrCallback fmc) {
        // The list replaces all current normal fences, and an empty list just removes them.
        fenceReceiver.SetFences(gFenceCfgs, fmc);
    }

    public void SetStationaryFences(List<Fence> gFenceCfgs, FenceMgrCallback fmc) {
        stationaryFenceReceiver.SetFences(gFenceCfgs, fmc);
    }

    public void UnregisterNativeFenceListener(NativeFenceListener nfl) {
        fenceReceiver.RemoveNativeListener(nfl);
    }

    public void UnregisterNativeStationaryFenceListener(NativeFenceListener nfl) {
        stationaryFenceReceiver.RemoveNativeListener(nfl);
    }

    private FenceEvent TranslateGFenceEvent(GeofencingEvent event, Fence fenceCfg) {
        int type = FenceEvent.Enter;
        // Any transition other than exit or dwell, including an unrecognised value, is reported as
        // Enter.
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            type = FenceEvent.Exit;
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
            type = FenceEvent.Dwell;
        }

        TimeZone timeZone = TimeZone.getDefault();

        Location loc = event.getTriggeringLocation();
        // The offset is the default zone's offset at the fix time, so daylight saving in force
        // then is included; for a zone at UTC+1 with summer time in effect it is 7200000 ms.
        SimpleTimeZone tz = new SimpleTimeZone(timeZone.getOffset(loc.getTime()), timeZone.getDisplayName());
        TLLocation tlLoc = new TLLocation(
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAltitude(),
                loc.getBearing(),
                loc.getSpeed(),
                loc.getAccuracy(),
                0, // Flags
                loc.getTime(),
                tz,
                ""); // Geohash

        // The event carries the matching config, so listeners see the original Fence settings
        // rather than the Google copy.
        return new FenceEvent(
                fenceCfg,
                tlLoc,
                type,
                tlLoc.ts);
    }

    /**
     * Geo Fences probe class.
     */
    public class FenceReceiver extends BroadcastReceiver {
        private final NativeFenceListeners ntvLstnrs;
        /**
         * Fences committed by the last successful SetFences, keyed by id; onReceive ignores any id
         * missing from this map.
         */
        private final Map<String, Fence> currentFences;
        private PendingIntent pendingIntent;

        public FenceReceiver() {
            ntvLstnrs = new NativeFenceListeners();
            currentFences = new HashMap<>();
        }

        private void SetCurrentFences(List<Fence> fenceCfgs) {
            currentFences.clear();
            for (Fence f : fenceCfgs) {
                // When ids repeat, the last fence in the list wins.
                currentFences.put(f.id, f);
            }
        }

        public void AddNativeListener(NativeFenceListener nfl) {
            ntvLstnrs.Add(nfl);
        }

        public void Register(String action) {
            Context context = wContext.get();
            if (context == null)
                return;
            // Suffixing the package name makes the action unique to this app, and setPackage
            // limits delivery to it.
            Intent intent = new Intent(action + "." + context.getPackageName());
            intent.setPackage(context.getPackageName());

            // Both receivers share the request code, but their actions differ, so each gets its
            // own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one, and
            // FLAG_MUTABLE lets location services add the event data.
            pendingIntent =
                    PendingIntent.getBroadcast(
                            context, 76596, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            TLDiag.i(LOG_AREA, "Register FenceReceiver");
            // On Android 13 and later the export flag is given explicitly, so broadcasts from
            // location services can reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this,
                        new IntentFilter(intent.getAction()), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, new IntentFilter(intent.getAction()));
            }

        }

        public void RemoveNativeListener(NativeFenceListener nfl) {
            ntvLstnrs.Remove(nfl);
        }

        @SuppressLint("MissingPermission")
        @SuppressWarnings("ConstantConditions")
        public void SetFences(final List<Fence> fenceCfgs, final FenceMgrCallback fmc) {
            Task remove = null;
            try {
                // Removing by PendingIntent clears every fence this receiver registered before, so
                // each call replaces the whole set.
                remove = geofencingClient.removeGeofences(pendingIntent);
            } catch (SecurityException | NullPointerException ex) {
                TLDiag.e(LOG_AREA, "removeGeofences exception" + ex);
                fmc.Callback(STATUS_FAIL);
            }

            if (remove == null) {
                return;
            }

            remove.addOnCompleteListener(new OnCompleteListener() {
                @SuppressWarnings("Convert2Diamond")
                // We should remove fences first
                @Override
                public void onComplete(@NonNull Task t) {
                    if (!t.isSuccessful()) {
                        TLDiag.e(LOG_AREA, "Failed to first remove fences");
                        fmc.Callback(STATUS_FAIL);
                        return;
                    }

                    // remove fences
                    TLDiag.i(LOG_AREA, "remove fences succeeded");

                    // Now that removal is successful forget the current fences
                    currentFences.clear();
                    if (fenceCfgs.isEmpty()) {
                        TLDiag.i(LOG_AREA, "No new fences to set");
                        // An empty list means only removal was wanted, and the removal has
                        // succeeded.
                        fmc.Callback(STATUS_SUCCESS);
                        return;
                    }

                    // Each converted fence uses its Fence id as the request id, and onReceive
                    // later looks fences up by that id.
                    List<Geofence> googleFences = Fence.ToGoogleFences(fenceCfgs);

                    // The builder checks that each fence was made by Geofence.Builder and that
                    // there is at least one; the initial trigger is enter.
                    GeofencingRequest request = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(googleFences).build();

                    Task add = null;
                    try {
                        // A failure can show up either as an exception here or as an unsuccessful
                        // task below; both report STATUS_FAIL.
                        add = geofencingClient.addGeofences(request, pendingIntent);
                    } catch (SecurityException | IllegalArgumentException | NullPointerException ex) {
                        TLDiag.e(LOG_AREA, "addGeofences exception" + ex);
                        fmc.Callback(STATUS_FAIL);
                        return;
                    }
                    if (add == null) {
                        return;
                    }
                    add.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task t) {
                            if (t.isSuccessful()) {
                                TLDiag.i(LOG_AREA, "add fences succeeded");
                                // commit new fences to be used by on receive.
                                SetCurrentFences(fenceCfgs);
                                fmc.Callback(STATUS_SUCCESS);
                            } else {
                                TLDiag.e(LOG_AREA, "Failed to add fences");
                                fmc.Callback(STATUS_FAIL);
                            }
                        }
                    });
                }
            });
        }

        public void Unregister() {
            TLDiag.i(LOG_AREA, "Unregister FenceReceiver");

            Context context = wContext.get();
            if (context == null)
                return;
            // After this, broadcasts no longer reach this receiver; its PendingIntent and
            // registered geofences stay as they are.
            context.unregisterReceiver(this);
        }

        /**
         * Receives geo fence intent broadcasts. Triggered by the OS not directly.
         *
         * @param intent broadcast which passes a packed @GeofencingEvent.
         */
        @SuppressWarnings("Convert2Diamond")
        @Override
        public void onReceive(Context ctx, Intent intent) {
            TLDiag.d(LOG_AREA, "FenceReceiver onReceive");
            if (intent == null) {
                TLDiag.w(LOG_AREA, "Got null geo fence intent");
                return;
            }

            // Null when the intent carries no geofencing extras; transitions other than enter (1),
            // exit (2) and dwell (4) read as -1.
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            if (geofencingEvent == null) {
                TLDiag.e(LOG_AREA, "Geofencing error: null GeofencingEvent");
                return;
            }

            if (geofencingEvent.hasError()) {
                TLDiag.e(LOG_AREA, "Geofencing error: " + geofencingEvent.getErrorCode());
                return;
            }

            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeringGeofences == null) {
                TLDiag.w(LOG_AREA, "Got null fences list");
                return;
            }

            for (Geofence g : triggeringGeofences) {
                // Fences without an id cannot be matched to a config, so they are skipped.
                if (g.getRequestId() == null || g.getRequestId().equals("")) {
                    TLDiag.w(LOG_AREA, "Got empty id ignoring.");
                    continue;
                }

                // Ids not in the current map, such as fences from a set being replaced, produce no
                // event.
                Fence fenceCfg = currentFences.get(g.getRequestId());
                if (fenceCfg == null) {
                    continue;
                }
                FenceEvent fenceEvent = TranslateGFenceEvent(geofencingEvent, fenceCfg);
                // Native listeners get the event first, then the PalListener. A PalListener
                // reference is assignable to FenceListener, so no cast is needed.
                ntvLstnrs.Notify(fenceEvent);

                // If there's a registered PalListener inform as well
                @SuppressWarnings("ConstantConditions") FenceListener fenceListener = wPalListener.get();
                if (fenceListener != null)
                    fenceListener.onFenceEvent(fenceEvent);
            }
        }

    }
}
