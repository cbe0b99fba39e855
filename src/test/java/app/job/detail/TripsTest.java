/*
 * Robolectric tests for the trips screen and its TripsFragment. Each test signs in a fresh user,
 * stores finished trips in the engine with putTrip, and opens TripsActivity through open, which
 * records the controller so tearDown can destroy it before stopping the engine. Results are
 * checked by polling the fragment's adapter with find and Backends.waitFor. The tests cover
 * loading, pull-to-refresh, update broadcasts, the most recent trips, a manual trip start, the
 * single-trip map opened by KEY_TRIP_ID, and the score header.
 */
package app.job.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fleet.ScoreService;

import com.google.android.gms.maps.model.Marker;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.internal.FleetCloud;
import com.talvolia.activities.DeepLinkActivityTest;
import com.talvolia.activities.TripsActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWTrip;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
    /**
     * Every screen a test opens, so tearDown can destroy all of them.
     */
    private final List<ActivityController<TripsActivity>> screens = new ArrayList<>();

    /** Each test its own user, so that trips of earlier tests stay out of its list. */
    private String user;

    @Before
    public void signIn() {
        // The user id is also where FleetCloud.giveScoreReport puts a score report.
        user = DashboardTest.signInAndStart(app);
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the engine stops, so none of them is still attached when
        // the backend goes away.
        for (ActivityController<TripsActivity> screen : screens) {
            screen.destroy();
        }
        Backends.stopEngine();
    }

    /** Stores a finished trip with the given distance and path ([lat, lng] pairs) in the engine. */
    private static UUID putTrip(UUID id, long start, double meters, double... path) throws Exception {
        // The path is a flat list of latitude and longitude values taken in pairs. For example,
        // (48.1, 11.5, 48.2, 11.6) becomes [[48.1,11.5],[48.2,11.6]].
        JSONArray points = new JSONArray();
        for (int i = 0; i < path.length; i += 2) {
            points.put(new JSONArray().put(path[i]).put(path[i + 1]));
        }
        // Each trip ends 60 s after its start. Putting again with an existing id replaces the
        // stored trip, which the update test relies on.
        TLTrip trip = new TLTrip(new JSONObject().put("id", id).put("startTime", start).put("endTime", start + 60_000)
                .put("distanceMeters", meters).put("mapPoints", points).toString());
        boolean[] done = {false};
        TLKit.TLFleetManager().PutTrip(trip, new com.mivaren.apis.listeners.TLCompletionListener() {
            @Override public void OnSuccess() { done[0] = true; }
            // A failed put fails the test at once instead of leaving the wait below to poll.
            @Override public void OnFail(int errorCode, String msg) { throw new AssertionError(msg); }
        });
        Backends.waitFor(() -> done[0]);
        return id;
    }

    private TripsFragment open(Intent intent) {
        // setup() takes the activity through its full start, so the fragment already exists when
        // it is looked up.
        ActivityController<TripsActivity> screen = Robolectric.buildActivity(TripsActivity.class, intent).setup();
        screens.add(screen);
        return (TripsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.trips_container);
    }

    @Test
    public void recentTripsLoadRefreshAndUpdate() throws Exception {
        long now = System.currentTimeMillis();
        UUID first = putTrip(UUID.randomUUID(), now - 600_000, 1000);
        TripsFragment trips = open(new Intent(app, TripsActivity.class));
        Backends.waitFor(() -> find(trips, first) != null);
        assertEquals(View.VISIBLE, trips.tripList.getVisibility());
        // Counts rows after the first load, so the later checks only compare growth from this
        // point.
        int shown = trips.tripAdapter.getCount();

        UUID second = putTrip(UUID.randomUUID(), now - 300_000, 2000);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // by reflection. Calling onRefresh does what a swipe would.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(trips.swipeRefresh, "mListener");
        refresh.onRefresh();
        Backends.waitFor(() -> find(trips, second) != null);
        assertEquals(shown + 1, trips.tripAdapter.getCount());

        // The first trip is stored again with a new distance and announced by broadcast. Its row
        // must update in place while the row count stays the same.
        putTrip(first, now - 600_000, 1500);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.talvolia.broadcast.TRIP_UPDATE")
                .putExtra("TRIP_UPDATE_ID", first.toString()));
        Backends.waitFor(() -> find(trips, first).getDistance() == 1500);
        assertEquals(shown + 1, trips.tripAdapter.getCount());
    }

    @Test
    public void listShowsTheMostRecentTrips() throws Exception {
        long now = System.currentTimeMillis();
        UUID latest = null;
        // One more than the list asks for (30).
        for (int i = 31; i > 0; i--) {
            latest = putTrip(UUID.randomUUID(), now - i * 60_000, 100);
        }
        UUID shown = latest;
        TripsFragment trips = open(new Intent(app, TripsActivity.class));
        Backends.waitFor(() -> find(trips, shown) != null);
    }

    /** The row of the trip; null when the list does not show it. */
    private static BWTrip find(TripsFragment trips, UUID id) {
        // A linear scan over the adapter's rows, matching by trip UUID.
        for (int i = 0; i < trips.tripAdapter.getCount(); i++) {
            if (trips.tripAdapter.getItem(i).getId().equals(id)) {
                return trips.tripAdapter.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void manualTripButtonStartsOne() {
        TripsFragment trips = open(new Intent(app, TripsActivity.class));
        // Waits for the first load to finish before counting rows.
        Backends.waitFor(() -> !trips.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, trips.monitorButton.getVisibility());
        int shown = trips.tripAdapter.getCount();

        trips.monitorButton.performClick();
        Backends.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.successfully_start_drive), ShadowToast.getTextOfLatestToast());
        // The click must start exactly one manual trip, and the success toast must be shown.
        assertEquals(1, TLKit.ActivityManager().ActiveManualTrips().size());
        // The trip's start event puts it at the top of the list.
        Backends.waitFor(() -> trips.tripAdapter.getCount() == shown + 1);
        assertEquals(TLKit.ActivityManager().ActiveManualTrips().get(0).Id(), trips.tripAdapter.getItem(0).getId());
    }

    @Test
    public void oneTripMapTogglesMarkersAndSelection() throws Exception {
        // An older trip is stored too, so the single-trip view must show one row rather than the
        // whole list. The opened trip has three path points.
        putTrip(UUID.randomUUID(), System.currentTimeMillis() - 900_000, 500);
        UUID id = putTrip(UUID.randomUUID(), System.currentTimeMillis() - 600_000, 700, 48.1, 11.5, 48.2, 11.6, 48.3, 11.7);
        TripsFragment trips = open(new Intent(app, TripsActivity.class).putExtra("KEY_TRIP_ID", id.toString())
                .putExtra("KEY_EVENT_ID", 7L));
        Backends.waitFor(() -> trips.tripAdapter.mapLoaded && trips.tripAdapter.getCount() == 1);
        // With a trip id in the intent, refresh is disabled and the manual trip button is hidden.
        assertFalse(trips.swipeRefresh.isEnabled());
        assertEquals(View.GONE, trips.monitorButton.getVisibility());
        TripMapAdapter.TripMapHolder map = trips.tripAdapter.mapAdapter.holder;
        // The three-point path gives three selection markers and two marker items. Markers start
        // visible and selections start hidden.
        assertEquals(2, map.markerItems.size());
        assertEquals(3, map.selectionItems.size());
        assertTrue(map.markerItems.get(0).isVisible() && map.markerShapes.get(0).isVisible());
        assertFalse(map.selectionItems.get(0).isVisible());

        // The marker toggle hides markers and their shapes. The selection toggle shows every
        // selection marker and marks itself selected.
        map.markerToggle.performClick();
        assertFalse(map.markerItems.get(1).isVisible() || map.markerShapes.get(0).isVisible());
        map.selectionToggle.performClick();
        for (Marker marker : map.selectionItems) {
            assertTrue(marker.isVisible());
        }
        assertTrue(map.selectionToggle.isSelected());
    }

    @Test
    public void scoreHeaderReportsTheGivenScoreReport() throws Exception {
        // Even an empty score report makes the header show the "ready" text and sets the score
        // service's update time.
        FleetCloud.giveScoreReport(user, new JSONObject());
        TripsFragment trips = open(new Intent(app, TripsActivity.class));
        assertNotNull(trips.scoreHeader);
        Backends.waitFor(() -> trips.scoreHeader.scoreText.getText().toString()
                .equals(app.getString(R.string.score_ready)));
        assertTrue(ScoreService.getInstance().lastUpdateTime > 0);

        // With this score mode saved in preferences, a newly opened screen has no score header.
        app.getSharedPreferences("score_settings", 0).edit().putString("scoreMode", "SCORE_LAFARGE").commit();
        assertNull(open(new Intent(app, TripsActivity.class)).scoreHeader);
    }

    @Test
    public void afterASignOutAnotherUserWithoutAReportSeesNone() throws Exception {
        FleetCloud.giveScoreReport(user, new JSONObject());
        TripsFragment trips = open(new Intent(app, TripsActivity.class));
        Backends.waitFor(() -> trips.scoreHeader.scoreText.getText().toString().equals(app.getString(R.string.score_ready)));

        // Signs in as a new user with a unique name, who has no report. The header must show the
        // "none" text rather than the previous user's score.
        DeepLinkActivityTest.signOut();
        DeepLinkActivityTest.signIn("no-report" + System.nanoTime());
        TripsFragment next = open(new Intent(app, TripsActivity.class));
        Backends.waitFor(() -> next.scoreHeader.scoreText.getText().toString().equals(app.getString(R.string.score_none)));
    }
}
