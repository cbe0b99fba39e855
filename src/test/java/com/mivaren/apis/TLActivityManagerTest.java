/*
 * Tests TLActivityManager through the TLKit that Kit.start() brings up for a new user, or that
 * TLKitRun starts in automatic mode. Trips are put through the fleet manager, and FleetCloud
 * supplies telematics events and alarms for that user. Results come back through Answer. The
 * listener tests also check that callbacks only arrive once the main looper runs.
 */
package com.mivaren.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.apis.objects.TLActivity;
import com.mivaren.apis.objects.TLActivityEvent;
import com.mivaren.apis.objects.TLActivityRate;
import com.mivaren.apis.objects.TLDrivingScore;
import com.mivaren.apis.objects.TLLocation;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.objects.TLPoint;
import com.mivaren.apis.objects.TLTelematicsAlarmRule;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.apis.objects.TLTripStateAggregate;
import com.mivaren.internal.FleetCloud;
import com.mivaren.internal.TLKitRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TLActivityManagerTest {
    /**
     * The manager is taken when the test object is built, before any kit is started; every test
     * starts the kit before calling it.
     */
    private final TLActivityManager am = TLKit.ActivityManager();

    @After
    public void tearDown() {
        // Every test leaves TLKit stopped, including the one started through TLKitRun.
        Kit.stop();
    }

    @Test
    public void manualTripStartsIsListedAndStops() {
        Kit.start();
        UUID id = am.StartManualTrip();
        // A new manual trip is the first active one, under the id it was started with.
        assertEquals(id, am.ActiveManualTrips().get(0).Id());
        // Put back as it is, the running trip reads back in progress.
        Answer.ask(a -> TLKit.TLFleetManager().PutTrip(am.ActiveManualTrips().get(0), a));
        TLTrip running = Answer.ask(a -> am.QueryTrip(id, a));
        assertEquals(TLActivity.IN_PROGRESS, running.State());
        am.StopManualTrip(id);
        // After the stop it is no longer active, and reading it back shows it complete.
        assertTrue(am.ActiveManualTrips().isEmpty());
        Answer<TLTrip> trip = new Answer<>();
        am.QueryTrip(id, trip);
        assertEquals(TLActivity.COMPLETE, trip.get().State());
    }

    @Test
    public void tripsAndWhatIsKnownOfThem() throws Exception {
        String user = Kit.start();
        UUID id = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // A 60-second trip of 1200 m that ends now, so it falls inside the one-hour window below.
        TLTrip put = new TLTrip(new JSONObject().put("id", id).put("startTime", now - 60_000)
                .put("endTime", now).put("distanceMeters", 1200).toString());
        Answer<Object> stored = new Answer<>();
        TLKit.TLFleetManager().PutTrip(put, stored);
        stored.get();
        Date from = new Date(now - 3_600_000), to = new Date(now);

        Answer<ArrayList<TLTrip>> trips = new Answer<>();
        am.QueryTrips(from, to, trips);
        // That single trip's 1200 m is what the trip list, the state aggregate and the weekly and
        // total distances all report.
        assertEquals(1200, trips.get().get(0).Distance(), 0);
        // The event's trip has a null first map point, which is skipped.
        long event = FleetCloud.giveTelematicsEvent(user, new JSONObject().put("tripId", id).put("label", "Hard stop")
                .put("trip", new JSONObject().put("id", id).put("mapPoints", new JSONArray("[null, [52.5, 13.4]]"))));
        Answer<ArrayList<TLTelematicsEvent>> events = new Answer<>();
        am.QueryTripTelematicsEvents(id.toString(), events);
        assertEquals(event, events.get().get(0).Id());
        Answer<ArrayList<TLTripStateAggregate>> states = new Answer<>();
        am.QueryTripStateAggregate(from, to, states);
        assertEquals(1200, states.get().get(0).DistanceMeters(), 0);
        Answer<ArrayList<TLDrivingScore>> score = new Answer<>();
        am.QueryDrivingScoreForTrip(id, score);
        // No driving score exists for this trip.
        assertTrue(score.get().isEmpty());
        Answer<Double> weekly = new Answer<>(), total = new Answer<>();
        am.QueryTripWeeklyDistance(weekly);
        am.QueryTripTotalDistance(total);
        assertEquals(1200, weekly.get(), 0);
        assertEquals(1200, total.get(), 0);

        Answer<Object> tagged = new Answer<>();
        am.TagTrip(id, "Business", tagged);
        tagged.get();
        Answer<TLTrip> trip = new Answer<>();
        am.QueryTrip(id, trip);
        // The tag is stored as the trip's category id.
        assertEquals("Business", trip.get().TripCategoryId());
        Answer<TLTelematicsEvent> known = new Answer<>(), unknown = new Answer<>();
        am.QueryTelematicsEvent(event, known);
        assertEquals("Hard stop", known.get().Label());
        // Only the non-null map point is left in the event trip's locations.
        assertEquals(List.of(new TLPoint(52.5, 13.4)), known.get().Trip().Locations());
        am.QueryTelematicsEvent(event + 1, unknown);
        // An unknown id fails with 404, which is read through error() because get() would fail the
        // test.
        assertEquals(404, unknown.error());
    }

    @Test
    public void activitySettingsAndUploadDelays() {
        Kit.start();
        am.SetActivityLabel("Delivery");
        am.SetActivityRate(TLActivityRate.HIGH);
        am.InitialTripUploadDelay(30);
        am.TripUpdateUploadDelay(60);
        assertEquals("Delivery", am.GetActivityLabel());
        assertEquals(TLActivityRate.HIGH, am.GetActivityRate());
        assertEquals(30, (int) am.InitialTripUploadDelay());
        // Each value set above reads back unchanged.
        assertEquals(60, (int) am.TripUpdateUploadDelay());
    }

    /** Counts what reaches it. */
    static class Heard implements TLActivityListener, TLTelematicsEventListener, TLTelematicsAlarmListener, TLLocationListener {
        int registered;
        final List<Object> events = new ArrayList<>();

        @Override public void OnEvent(TLActivityEvent event) { events.add(event); }
        @Override public void OnEvent(TLTelematicsEvent event) { events.add(event); }
        @Override public void OnEvent(TLTelematicsEvent event, TLTelematicsAlarmRule rule) { events.add(event); }
        @Override public void OnLocationUpdated(TLLocation location) { events.add(location); }
        @Override public void RegisterSucceeded() { registered++; }
        @Override public void RegisterFailed(int errorCode, String message) { registered--; }
    }

    @Test
    public void liveListenersHearOnTheCallersThread() throws Exception {
        String user = Kit.start();
        Heard trips = new Heard(), events = new Heard(), alarms = new Heard();
        am.ListenForTripEvents(trips);
        am.ListenForTelematicsEvents(events);
        am.ListenForTelematicsAlarms(alarms);
        // Registration is reported only after the main looper runs.
        assertEquals(0, trips.registered + events.registered + alarms.registered);
        ShadowLooper.idleMainLooper();
        assertEquals(3, trips.registered + events.registered + alarms.registered);

        UUID id = am.StartManualTrip();
        // The start event is posted rather than delivered within StartManualTrip.
        assertTrue(trips.events.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(TLActivityEvent.ACTIVITY_STARTED, ((TLActivityEvent) trips.events.get(0)).Type());
        // Listening stops before the trip stops, so only the start event is ever heard.
        am.StopListeningForTripEvents(trips);
        am.StopManualTrip(id);
        ShadowLooper.idleMainLooper();
        assertEquals(1, trips.events.size());

        FleetCloud.sendTelematicsEvent(user, new JSONObject().put("label", "Speeding"));
        FleetCloud.sendTelematicsAlarm(user, new JSONObject().put("label", "Harsh braking"), new JSONObject());
        // The event and the alarm are likewise delivered only when the looper runs.
        assertTrue(events.events.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("Speeding", ((TLTelematicsEvent) events.events.get(0)).Label());
        assertEquals("Harsh braking", ((TLTelematicsEvent) alarms.events.get(0)).Label());
        am.StopListeningForTelematicsEvents(events);
        am.StopListeningForTelematicsAlarms(alarms);
    }

    @Test
    public void locationFixesReachTheListenerAndTheHistory() {
        // Here TLKitRun starts the kit in automatic monitoring instead of Kit.start().
        TLKitRun.start(TLMonitoringMode.AUTOMATIC);
        Heard places = new Heard();
        TLKit.LocationManager().ListenForLocationEvents(places);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(TLKitRun.app().getSystemService(LocationManager.class)).simulateLocation(fix);
        // TLKitRun.idle() lets the simulated fix pass through the kit to the listener.
        TLKitRun.idle();
        assertEquals(13.40, ((TLLocation) places.events.get(0)).lng, 1e-9);
        TLKit.LocationManager().StopListeningForLocationEvents(places);

        ArrayList<TLLocation> history = Answer.ask(a ->
                TLKit.LocationManager().QueryLocations(fix.getTime() - 1, fix.getTime() + 1, 10, a));
        assertEquals(52.52, history.get(0).lat, 1e-9);
        TLKitRun.stop();
    }
}
