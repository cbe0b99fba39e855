package com.mivaren.internal.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing client under Robolectric. It keeps the fences it is
 * given, per PendingIntent and process-wide as the Play services app does, follows the GPS fixes of
 * Android's location service while it holds any, and sends the PendingIntent with the extras
 * GeofencingEvent.fromIntent reads when the device enters or leaves a fence (including the initial
 * trigger against the last known fix, sent once the fences are added). Dwell is not followed.
 */
final class GeofencingStandIn implements GeofencingClient {
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    /** A fence as held: where the device was last seen against it (null before any fix). */
    private static final class Held {
        final Geofence geofence;
        Boolean inside;

        Held(Geofence geofence) {
            this.geofence = geofence;
        }
    }

    private static final Map<PendingIntent, List<Held>> fences = new LinkedHashMap<>();
    private static LocationListener listener;

    private final Context context;
    private final LocationManager locationManager;

    GeofencingStandIn(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Expiration durations, the loitering delay and the per-app limit on fences are never checked,
     * so fences stay until they are removed and any number may be added; Play services drops
     * expired fences and refuses requests over its limit.
     */
    @Override
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Map<Integer, List<Geofence>> initial = new HashMap<>();
        synchronized (fences) {
            List<Held> held = fences.computeIfAbsent(pendingIntent, k -> new ArrayList<>());
            for (Geofence g : request.getGeofences()) {
                held.removeIf(h -> h.geofence.getRequestId().equals(g.getRequestId()));
                Held h = new Held(g);
                held.add(h);
                if (last == null) continue;
                h.inside = contains(g, last);
                int transition = h.inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((request.getInitialTrigger() & transition) != 0 && (g.getTransitionTypes() & transition) != 0) {
                    initial.computeIfAbsent(transition, k -> new ArrayList<>()).add(g);
                }
            }
            listen();
        }
        // As from the Play services app, the answer arrives on the main thread, and the initial
        // transitions after it.
        TaskCompletionSource<Void> added = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            added.setResult(null);
            main.post(() -> {
                for (Map.Entry<Integer, List<Geofence>> e : initial.entrySet()) {
                    send(context, pendingIntent, e.getKey(), e.getValue(), last);
                }
            });
        });
        return added.getTask();
    }

    @Override
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (fences) {
            fences.remove(pendingIntent);
            listen();
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            Iterator<List<Held>> it = fences.values().iterator();
            while (it.hasNext()) {
                List<Held> held = it.next();
                held.removeIf(h -> requestIds.contains(h.geofence.getRequestId()));
                if (held.isEmpty()) it.remove();
            }
            listen();
        }
        return Tasks.forResult(null);
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        // Not called by the code.
        throw new UnsupportedOperationException();
    }

    /** Follows GPS fixes while any fence is held; called with the fences locked. */
    private void listen() {
        if (!fences.isEmpty() && listener == null) {
            Context appContext = context;
            listener = location -> onLocation(appContext, location);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        } else if (fences.isEmpty() && listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    private static void onLocation(Context context, Location location) {
        Map<PendingIntent, Map<Integer, List<Geofence>>> transitions = new LinkedHashMap<>();
        synchronized (fences) {
            for (Map.Entry<PendingIntent, List<Held>> e : fences.entrySet()) {
                for (Held h : e.getValue()) {
                    boolean inside = contains(h.geofence, location);
                    Boolean before = h.inside;
                    h.inside = inside;
                    if (before == null || before == inside) continue;
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((h.geofence.getTransitionTypes() & transition) == 0) continue;
                    transitions.computeIfAbsent(e.getKey(), k -> new HashMap<>())
                            .computeIfAbsent(transition, k -> new ArrayList<>()).add(h.geofence);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<Geofence>>> e : transitions.entrySet()) {
            for (Map.Entry<Integer, List<Geofence>> t : e.getValue().entrySet()) {
                send(context, e.getKey(), t.getKey(), t.getValue(), location);
            }
        }
    }

    private static boolean contains(Geofence g, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(g.getLatitude(), g.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= g.getRadius();
    }

    private static void send(Context context, PendingIntent pendingIntent, int transition, List<Geofence> geofences,
                             Location location) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (Geofence g : geofences) {
            list.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) g));
        }
        Intent extras = new Intent();
        extras.putExtra(EXTRA_TRANSITION, transition);
        extras.putExtra(EXTRA_GEOFENCE_LIST, list);
        extras.putExtra(EXTRA_TRIGGERING_LOCATION, location);
        try {
            pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            synchronized (fences) {
                fences.remove(pendingIntent);
            }
        }
    }
}
